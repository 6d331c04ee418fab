package com.cyrarix.step;

public class login {
}
