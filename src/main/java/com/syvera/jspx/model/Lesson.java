/*
 * Serializable state of one lesson: id, title, video URL, completion and availability flags, a
 * completion time that defaults to null, and a watch flag.
 */
package com.syvera.jspx.model;

import java.io.Serializable;
import java.util.Date;

public class Lesson implements Serializable
{
    public int LessonID;
    public String LessonTitle;
    public String VideoUrl;
    public boolean IsCompeleted;
    public boolean IsAvailable;
    public Date compeletedtime = null;
    public boolean IsWatchover;
}
