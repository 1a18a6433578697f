/*
 * Serializable holder for one action entry: a type code, a URL or activity class name, an image, a
 * title, an untyped custom id and two display values. All are public fields, and the references
 * default to null.
 */
package com.syvera.jspx.model;

import java.io.Serializable;

public class ActionModel implements Serializable
{
    public int Actiontype;
    public String Url = null;
    public String Activityclass = null;
    public String Image = null;
    public String Title = null;
    public Object CustomId = null;
    public boolean Hideexam;
    public int ImageId;

    @Override
    public String toString()
    {
        // Prints six of the eight fields and leaves out Hideexam and ImageId. Null strings appear
        // as null inside the quotes, and CustomId is printed through its own toString.
        return "ActionModel{" +
                "type=" + Actiontype +
                ", url='" + Url + '\'' +
                ", activityclass='" + Activityclass + '\'' +
                ", image='" + Image + '\'' +
                ", title='" + Title + '\'' +
                ", customId=" + CustomId +
                '}';
    }
}
