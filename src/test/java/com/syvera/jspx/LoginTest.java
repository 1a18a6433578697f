/*
 * Drives the login screen end to end. A known account with the right password reaches
 * MainActivity2, whose title reads 培训 (training). In that case the username is kept in
 * AppConstants and nothing is written under the host-keyed password preference. A missing or wrong
 * password keeps the user on the screen and shows a toast each time.
 */
package com.syvera.jspx;

import android.widget.TextView;

import com.syvera.jspx.activity.LoginActivity;
import com.syvera.jspx.activity.MainActivity2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest
{
    @Test
    public void aKnownAccountLogsInToTheTrainingArea() throws Exception
    {
        startStandIn();
        // The second argument is true here, and the area opened from this screen carries hideexam
        // true; the wrong-password test below passes false.
        LoginActivity login = loginScreen("203.0.113.10:8066", true);
        assertTrue(login.findViewById(R.id.lt_inquiry).isShown());
        assertEquals("施工员", text(login.getWindow().getDecorView(), R.id.et_inquiry));
        type(login, R.id.et_username, "360101199001011234");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);

        MainActivity2 area = openNext(login);
        assertEquals("培训", ((TextView) ((com.syvera.jspx.view.TitleView) area.findViewById(R.id.title_main)).getTitleTv()).getText().toString());
        assertTrue(area.getIntent().getBooleanExtra("hideexam", false));
        assertEquals("360101199001011234", AppConstants.username);
        // The empty default means this passes only when nothing at all is stored under the key for
        // this host.
        assertEquals("the password stays out of storage", "", SpUtils.getString(login, "PASSWORD_203.0.113.10:8066", ""));
    }

    @Test
    public void aMissingOrWrongPasswordIsRefused() throws Exception
    {
        startStandIn();
        LoginActivity login = loginScreen("203.0.113.20:8095", false);
        type(login, R.id.et_username, "wangwu");
        click(login, R.id.btn_login);
        // An empty password is refused with a prompt, so the same screen takes the second attempt
        // with a typed but wrong password.
        waitForToast("请输入密码");

        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误");
    }
}
