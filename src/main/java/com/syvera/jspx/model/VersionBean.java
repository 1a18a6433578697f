/*
 * Describes one release: id, numeric code, name, update notes, a force flag, a URL and a release
 * time kept as a string.
 */
package com.syvera.jspx.model;

public class VersionBean
{
    public int Id;
    public int Code;
    public String Name;
    public String UpdateInfo;
    public boolean IsForce;
    public String Url;
    public String ReleaseTime;

    @Override
    public String toString()
    {
        // Lists all seven fields in declaration order; string fields are wrapped in quotes, so a
        // null prints as 'null'.
        return "VersionBean{" +
                "Id=" + Id +
                ", Code=" + Code +
                ", Name='" + Name + '\'' +
                ", UpdateInfo='" + UpdateInfo + '\'' +
                ", IsForce=" + IsForce +
                ", Url='" + Url + '\'' +
                ", ReleaseTime='" + ReleaseTime + '\'' +
                '}';
    }
}
