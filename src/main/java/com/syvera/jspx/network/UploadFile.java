/*
 * Pairs a name with a File; both are public and set by the constructor.
 */
package com.syvera.jspx.network;

import java.io.File;

public class UploadFile
{
    public UploadFile(String n,File f)
    {
        name =n;
        file =f;
    }
    public String name;
    public File file;
}
