/*
 * Serializable progress record for one course: lesson counts, the current lesson's id and title,
 * completion, score and pass state.
 */
package com.syvera.jspx.model;

import java.io.Serializable;

public class Course implements Serializable
{
    public int CourseID;
    public String CourseTitle = null;
    public int TotalLessons;
    public int CompletedLessons;
    public int CurrentLessonID;
    public String CurrentLessonTitle = null;
    public boolean IsCompleted;
    public int Score;
    public boolean IsPassed;
}
