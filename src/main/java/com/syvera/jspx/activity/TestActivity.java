/*
 * Runs a timed quiz for one lesson: a background thread fetches the questions, the main thread
 * shows them one at a time as radio buttons or checkboxes, and a second thread posts the chosen
 * answers back. LoadQurations parses the reply into Question and Option objects, then posts to
 * mHandler so the list swap, the first render and the timer start all happen on the main thread.
 * Option.Selected holds the answer state that the rest of the code shares: the group and checkbox
 * listeners write it, initoptions reads it to restore a question, isselected gates moving forward,
 * and getAnswer turns it into the submission JSON. Leaving goes through the overridden finish,
 * which asks for confirmation unless EXIT is already set.
 */
package com.syvera.jspx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.model.Lesson;
import com.syvera.jspx.model.Option;
import com.syvera.jspx.model.Question;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.TitleView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {

    /**
     * Hosts both radio and checkbox rows, but its own change listener only sees radio buttons.
     */
    private RadioGroup rg_options = null;
    private TextView tv_progress;
    private TextView tv_time;
    private TextView tv_pre;
    private TextView tv_next;
    private TextView tv_quration;

    private TitleView titleView;
    /**
     * Zero-based position of the question on screen; the progress label shows it plus one, so
     * index 2 of 10 reads 3/10.
     */
    int qurationindex = 0;
    /**
     * Seconds left on the countdown; the loaded Duration in minutes replaces this default, so 20
     * becomes 1200.
     */
    int remainingtime = 30 * 60;
    /**
     * Both handlers are created during field initialisation on the main thread, so posted work
     * runs there; this one drives only the countdown.
     */
    Handler handler = new Handler();
    /**
     * Carries results and error toasts from the worker threads back to the main thread.
     */
    Handler mHandler = new Handler();
    /**
     * Ticks once per second and decrements before drawing, so the first tick after loading 1200
     * shows 19:59, and 125 seconds renders as 2:05 because seconds under ten get a leading zero.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            remainingtime--;
            tv_time.setText("" + remainingtime / 60 + ":" + (remainingtime % 60 < 10 ? "0" + remainingtime % 60 : remainingtime % 60));
            // At zero it stops rescheduling and shows a non-cancelable dialog whose only button
            // sets EXIT first, so the overridden finish closes without asking again.
            if (remainingtime <= 0) {
                new AlertDialog.Builder(TestActivity.this, android.support.v7.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert).setTitle("温馨提醒").setMessage("时间到了，结束答题！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EXIT = true;
                        finish();
                    }
                }).show();

            } else {
                // Rescheduling itself keeps the loop alive until the time runs out or onDestroy
                // removes it.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Chooses between the Exam and Test endpoints, for both loading and submitting.
     */
    private boolean hideexam = false;
    private Lesson lesson;
    /**
     * Empty until the loader posts its result; the navigation handlers check for this before
     * indexing into it.
     */
    private ArrayList<Question> questions = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        Intent intent = getIntent();
        // hideexam defaults to false, and lesson must be present because its LessonID is used at
        // the end of onCreate and again in getAnswer.
        hideexam = intent.getBooleanExtra("hideexam", false);
        lesson = (Lesson) intent.getSerializableExtra("lesson");
        setContentView(R.layout.activity_test);
        titleView = (TitleView) findViewById(R.id.title_main);
        // The title back button goes through the overridden finish, so it also asks before leaving
        // mid-quiz.
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_pre = (TextView) findViewById(R.id.tv_pre);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_quration = (TextView) findViewById(R.id.tv_quration);
        tv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back needs no answer check; at index 0 nothing happens, and the next label
                // is reset because the current question can no longer be the last.
                if (qurationindex > 0) {
                    qurationindex--;
                    tv_progress.setText(qurationindex + 1 + "/" + questions.size());
                    tv_quration.setText(qurationindex + 1 + "." + questions.get(qurationindex).QuestionContent);
                    initoptions(questions.get(qurationindex).Options, questions.get(qurationindex).QuestionType);
                    tv_next.setText("下一题");
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions.isEmpty()) {//试题未加载
                    return;
                }
                // Forward moves are blocked until the current question has a selection; questions
                // with no options pass because isselected returns true for them.
                if (!isselected(questions.get(qurationindex).Options)) {
                    Toast("请选择答案");
                    return;
                }
                // Below the last index the button advances and re-renders; on the last question
                // the same button submits instead, after confirmation.
                if (qurationindex < questions.size() - 1) {
                    qurationindex++;
                    tv_progress.setText(qurationindex + 1 + "/" + questions.size());
                    tv_quration.setText(qurationindex + 1 + "." + questions.get(qurationindex).QuestionContent);
                    initoptions(questions.get(qurationindex).Options, questions.get(qurationindex).QuestionType);
                    // Entering the last question relabels the button so that the next press
                    // reaches the submit branch.
                    if (qurationindex == questions.size() - 1) {
                        tv_next.setText("交卷");
                    } else
                        tv_next.setText("下一题");
                } else {
                    new AlertDialog.Builder(TestActivity.this, android.support.v7.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert).setTitle("温馨提醒").setMessage("你确认要交卷吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getAnswer runs here on the main thread, so the JSON snapshot is
                            // built before the network thread starts.
                            new SendAnswer(getAnswer()).start();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });
        rg_options = (RadioGroup) findViewById(R.id.rg_options);
        rg_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Radio ids are the option positions set in initoptions, so checkedId doubles as
                // an index into Options; checking one marks only that option, and a checkedId of
                // -1 marks every option unselected.
                Option[] temp = questions.get(qurationindex).Options;
                for (int i = 0; i < temp.length; i++) {
                    if (i == checkedId) temp[i].Selected = true;
                    else temp[i].Selected = false;
                }
            }
        });
        // Loading starts last, so every view and listener that the posted result touches is
        // already set up.
        new LoadQurations(lesson.LessonID).start();

    }

    /**
     * Rebuilds the option list of one question from its Option array, restoring each control's
     * checked state from Selected.
     */
    private void initoptions(Option[] options, int type) {
        rg_options.removeAllViews();
        // clearCheck runs only when nothing is selected, because it fires the group listener with
        // -1 and would otherwise wipe the stored answer of the question now shown.
        if (!isselected(options)) {
            rg_options.clearCheck();
        }
        LayoutInflater vi = LayoutInflater.from(this);
        if (options != null && options.length != 0) {
            for (int i = 0; i < options.length; i++) {
                View convertView;
                // Type 11 uses checkboxes, which the group does not make exclusive; each box
                // writes its own Option through the tag, so several can be selected at once.
                if (type == 11) {
                    convertView = vi.inflate(R.layout.cell_checkbox, rg_options, false);
                    CheckBox temp = (CheckBox) convertView.findViewById(R.id.checkBox);
                    temp.setText(options[i].OptionID + "." + options[i].OptionContent);
                    temp.setId(i);
                    temp.setChecked(options[i].Selected);
                    temp.setTag(options[i]);
                    temp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ((Option) buttonView.getTag()).Selected = true;
                            } else {
                                ((Option) buttonView.getTag()).Selected = false;
                            }
                        }
                    });
                    rg_options.addView(convertView);
                } else if (type == 1) {
                    // Type 1 shows radio buttons labelled with OptionID and content;
                    // rg_options.check(i) also fires the group listener, which re-marks option i
                    // as the only selected one.
                    convertView = vi.inflate(R.layout.cell_radiobutton, rg_options, false);
                    RadioButton temp = (RadioButton) convertView.findViewById(R.id.radioButton);
                    temp.setText(options[i].OptionID + "." + options[i].OptionContent);
                    temp.setId(i);
                    temp.setChecked(options[i].Selected);
                    if (options[i].Selected) {
                        rg_options.check(i);
                    }
                    rg_options.addView(convertView);
                } else {
                    // Any other type also uses radio buttons, but with the content alone and no
                    // OptionID prefix.
                    convertView = vi.inflate(R.layout.cell_radiobutton, rg_options, false);
                    RadioButton temp = (RadioButton) convertView.findViewById(R.id.radioButton);
                    temp.setText(options[i].OptionContent);
                    temp.setId(i);
                    temp.setChecked(options[i].Selected);
                    if (options[i].Selected) {
                        rg_options.check(i);
                    }
                    rg_options.addView(convertView);
                }
            }
        }
    }

    // A question without options counts as answered
    private boolean isselected(Option[] options) {
        // Returns true at the first selected option, and false only when a non-empty array has
        // none selected.
        if (options != null && options.length != 0) {
            for (int i = 0; i < options.length; i++) {
                if (options[i].Selected)
                    return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Set by the timeout dialog, the leave confirmation and a successful submit; until then finish
     * only shows a dialog.
     */
    boolean EXIT;

    @Override
    public void finish() {
        // With EXIT set the activity really closes and plays the slide-out animation; otherwise
        // the confirm button sets EXIT and calls finish again, which then takes this branch.
        if (EXIT) {
            super.finish();
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
        } else {
            new AlertDialog.Builder(this, android.support.v7.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert).setTitle("温馨提醒").setMessage("正在练习，你确定要放弃吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EXIT = true;
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    /**
     * Shows a short toast; callers off the main thread post it through mHandler.
     */
    public void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Worker thread that fetches the questions of one lesson and hands them to the main thread.
     */
    public class LoadQurations extends Thread {
        private int LessonID;

        public LoadQurations(int LessonID) {
            this.LessonID = LessonID;
        }

        public void run() {
            String data = null;
            // On IOException or HttpException a toast is posted and data stays null, so the
            // parsing block below is skipped.
            try {
                if (hideexam)
                    data = Network.Http(AppConstants.HOST, "/api/Exam/?LessonID=" + LessonID, false, null, null, null);
                else
                    data = Network.Http(AppConstants.HOST, "/api/Test/?LessonID=" + LessonID, false, null, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (final HttpException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }

            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only Code 0 counts as success; a missing Code reads as -1 and falls through
                    // to the Message toast.
                    if (jsonObject.optInt("Code", -1) == 0) {
                        jsonObject = jsonObject.optJSONObject("Data");
                        // Written before the posted runnable starts the timer, so the countdown
                        // begins from the server's duration.
                        remainingtime = jsonObject.optInt("Duration") * 60;
                        // Questions are built in a local list and published only inside the posted
                        // runnable, so the main thread never sees a half-filled list.
                        final ArrayList<Question> loaded = new ArrayList<>();
                        JSONArray tempjsonarray = jsonObject.optJSONArray("Qurations");
                        if (tempjsonarray != null && tempjsonarray.length() > 0) {
                            for (int i = 0; i < tempjsonarray.length(); i++) {
                                JSONObject tempjsonobject = tempjsonarray.optJSONObject(i);
                                Question temp = new Question();
                                temp.QuestionID = tempjsonobject.optInt("QuestionID", -1);
                                temp.QuestionContent = tempjsonobject.optString("QuestionContent");
                                temp.QuestionType = tempjsonobject.optInt("QuestionType");
                                JSONArray tempjsonarray2 = tempjsonobject.optJSONArray("Options");
                                // A question with no Options array keeps Options null, which
                                // isselected treats as answered and getAnswer leaves out.
                                if (tempjsonarray2 != null && tempjsonarray2.length() > 0) {
                                    temp.Options = new Option[tempjsonarray2.length()];
                                    for (int j = 0; j < tempjsonarray2.length(); j++) {
                                        temp.Options[j] = new Option();
                                        JSONObject tempjsonobject2 = tempjsonarray2.optJSONObject(j);
                                        temp.Options[j].OptionIndex = tempjsonobject2.optInt("OptionIndex");
                                        temp.Options[j].OptionID = tempjsonobject2.optString("OptionID");
                                        temp.Options[j].QuestionID = tempjsonobject2.optInt("QuestionID");
                                        temp.Options[j].OptionContent = tempjsonobject2.optString("OptionContent");
                                    }
                                }
                                loaded.add(temp);
                            }
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                questions = loaded;
                                if (questions.isEmpty()) {//没有试题
                                    return;
                                }
                                // The timer starts only after a non-empty load, so an empty lesson
                                // never counts down.
                                handler.postDelayed(runnable, 1000);
                                qurationindex = 0;
                                tv_progress.setText(qurationindex + 1 + "/" + questions.size());
                                tv_quration.setText(qurationindex + 1 + "." + questions.get(qurationindex).QuestionContent);
                                initoptions(questions.get(qurationindex).Options, questions.get(qurationindex).QuestionType);
                            }
                        });
                    } else {
                        final String msgString = jsonObject.optString("Message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast(msgString);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is reported with the parser's own message.
                    final String msgString = e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }

        }
    }

    /**
     * Serialises the Selected flags into the submission body, for example
     * {"LessonID":7,"Answers":[{"QuestionID":3,"QuestionType":11,"AnswerOptions":["A","C"]}]}.
     */
    public String getAnswer() {
        JSONObject answer = new JSONObject();
        try {
            answer.put("LessonID", lesson.LessonID);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < questions.size(); i++) {
                Question tempquation = questions.get(i);
                // Questions without options are left out entirely, while a question with options
                // but no selection would still appear with an empty AnswerOptions array.
                if (tempquation.Options != null && tempquation.Options.length != 0) {
                    JSONObject temp = new JSONObject();
                    temp.put("QuestionID", tempquation.QuestionID);
                    temp.put("QuestionType", tempquation.QuestionType);
                    JSONArray tempjsonArray = new JSONArray();
                    for (int j = 0; j < tempquation.Options.length; j++) {
                        if (tempquation.Options[j].Selected) {
                            tempjsonArray.put(tempquation.Options[j].OptionID);
                        }
                    }
                    temp.put("AnswerOptions", tempjsonArray);
                    jsonArray.put(temp);
                }
            }
            answer.put("Answers", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    /**
     * Worker thread that posts the answer JSON and, on success, hands the score back to the
     * launching activity.
     */
    public class SendAnswer extends Thread {
        private String answer;

        public SendAnswer(String answer) {
            this.answer = answer;
        }

        public void run() {
            String data = null;
            try {
                if (hideexam)
                    data = Network.PostJson(AppConstants.HOST, "/api/Exam/", true, answer, null, null);
                else
                    data = Network.PostJson(AppConstants.HOST, "/api/Test", true, answer, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (final HttpException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }

            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // On Code 0, LessonID, Score and IsPassed from Data go back in the RESULT_OK
                    // intent, and EXIT is set so finish closes without the confirmation dialog.
                    if (jsonObject.optInt("Code", -1) == 0) {
                        jsonObject = jsonObject.optJSONObject("Data");
                        Intent intent = new Intent();
                        intent.putExtra("LessonID", jsonObject.optInt("LessonID"));
                        intent.putExtra("Score", jsonObject.optInt("Score"));
                        intent.putExtra("IsPassed", jsonObject.optBoolean("IsPassed"));
                        setResult(RESULT_OK, intent);
                        EXIT = true;
                        finish();
                    } else {
                        final String msgString = jsonObject.optString("Message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast(msgString);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    final String msgString = e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }

        }
    }

    /**
     * Removing the callbacks stops the countdown runnable from firing after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);//离开后停止计时
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle reporting to the analytics agent, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
