/*
 * Plain record of one exam attempt: exam and course ids, course name, time, score and pass flag.
 */
package com.syvera.jspx.model;

import java.util.Date;

public class ExamResults
{
    public int ExamID;
    public int CourseID;
    public String CourseName;
    public Date ExamTime;
    public boolean IsPassed;
    public int Score;
}
