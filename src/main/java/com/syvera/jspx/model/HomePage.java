/*
 * Groups action entries into a head list and three menu lists, all left null until assigned.
 */
package com.syvera.jspx.model;

import java.util.ArrayList;

public class HomePage
{
    public ArrayList<ActionModel> head;
    public ArrayList<ActionModel> menu1;
    public ArrayList<ActionModel> menu2;
    public ArrayList<ActionModel> menu3;
}
