/*
 * A student's name, sex and ID card number, plus extra profile fields kept as string pairs.
 */
package com.syvera.jspx.model;

import java.util.HashMap;

public class StudentProfile
{
    public String RealName;
    public String Sex;
    public String IDCard;
    public HashMap<String, String> DynamicProfile;
}
