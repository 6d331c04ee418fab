package com;

/** The login panel's server-list address; arg puts local_login.php beside it by replacing "dns.php". */
public class PanelUrl {
    public static String _panelUrl = "https://panel.example/dns.php";
}
