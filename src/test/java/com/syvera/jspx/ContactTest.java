/*
 * Checks that the contact entry of the bottom navigation shows the fragment container and,
 * somewhere visible, the contact phone string; the test runs without starting the server.
 */
package com.syvera.jspx;

import android.widget.TextView;

import com.syvera.jspx.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ContactTest extends AppTest
{
    @Test
    public void theContactTabShowsTheContactDetails() throws Exception
    {
        MainActivity main = launch();
        click(main, R.id.navigation_contact);

        assertTrue(main.findViewById(R.id.FrameAct_FragmentGroup).isShown());
        assertTrue(shownText(main.getWindow().getDecorView(), main.getString(R.string.contact_phone)));
    }

    /**
     * Searches the view tree depth-first and returns true at the first TextView that is shown and
     * whose whole text equals the string, so a matching view that is hidden does not count.
     */
    private static boolean shownText(android.view.View view, String text)
    {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shownText(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
