/*
 * Plain holder of a certificate class's host, name, content and three boolean flags.
 */
package com.syvera.jspx.model;

public class CertificateClass
{
    public String host;
    public String name;
    public String content;
    public boolean isSelectclass;
    public boolean isInquiry;
    public boolean hideexam;
}
