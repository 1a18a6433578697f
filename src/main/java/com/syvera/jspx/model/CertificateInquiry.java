/*
 * Plain holder that pairs a numeric id with a name.
 */
package com.syvera.jspx.model;

public class CertificateInquiry
{
    public int id;
    public String name;
}
