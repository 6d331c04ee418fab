/*
 * Declares an empty class with no fields, methods or declared superclass.
 */
package com.app.test;

public class ConsentActivity {}
