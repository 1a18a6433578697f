package com.syvera.jspx;

class HomeIds
{
    static int shortcut(int n) throws Exception
    {
        return R.id.class.getField("lt_button" + n).getInt(null);
    }
}
