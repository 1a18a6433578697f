/*
 * Runs a timed exam for the course passed in the launching intent. On creation a LoadQurations
 * thread fetches the paper, builds Question and Option objects and posts them to the main thread,
 * which shows the first question and starts a once-per-second countdown. The previous and next
 * buttons move qurationindex and redraw the options through initoptions, while the option
 * listeners write straight into each Option's Selected flag; that shared state is what isselected
 * checks and what getAnswer serialises. Confirming submission starts a SendAnswer thread whose
 * successful reply sets the result and closes the screen. Every exit path goes through the
 * overridden finish, which asks first unless EXIT is set.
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
import com.syvera.jspx.model.Course;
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

public class ExamActivity extends AppCompatActivity {
	private Course course;
	/**
	 * Set only once leaving is already decided (time up, give-up confirmed, or answers accepted);
	 * finish reads it to skip the give-up dialog.
	 */
	boolean EXIT;
	private RadioGroup rg_options;
	private TitleView titleView;
	private TextView tv_progress, tv_time, tv_pre, tv_next, tv_quration;
	private ArrayList<Question> Qurations;
	/**
	 * Zero-based index of the shown question; the screen shows it plus one, so index 2 of 10 reads
	 * "3/10".
	 */
	int qurationindex = 0;
	/**
	 * Seconds left; the 1800 default is replaced by the server's Duration times 60 once the paper
	 * loads.
	 */
	int remainingtime = 1800;
	/**
	 * Both handlers are created with the activity on the main thread, so they run posted work
	 * there; handler drives the countdown and mHandler receives results from the worker threads.
	 */
	Handler handler = new Handler();
	Handler mHandler = new Handler();

	// Countdown timer, ticks once per second
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Formats minutes and zero-padded seconds: 605 seconds gives "10:05", and 60 gives
			// "1:00".
			remainingtime--;
			tv_time.setText(remainingtime / 60 + ":"
					+ (remainingtime % 60 < 10 ? ("0" + remainingtime % 60)
							: remainingtime % 60));

			// At zero the runnable stops rescheduling itself and shows a dialog that cannot be
			// dismissed; its button sets EXIT so finish closes without asking again, and no
			// answers are sent.
			if (remainingtime <= 0) {
				new AlertDialog.Builder(ExamActivity.this,
						R.style.Theme_AppCompat_DayNight_Dialog_Alert)
						.setTitle("温馨提醒")
						.setMessage("时间到了，结束答题！")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										EXIT = true;
										finish();
									}
								}).show();
			} else
				handler.postDelayed(this, 1000);
		}
	};

	public ExamActivity() {
		Qurations = new ArrayList<Question>();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getContext().addActivity(this);

		// The launcher must supply this extra, because course.CourseID is read at the end of
		// onCreate and again on submission.
		course = (Course) getIntent().getSerializableExtra("course");

		setContentView(R.layout.activity_test);

		titleView = (TitleView) this.findViewById(R.id.title_main);
		titleView.getTitleTv().setText("考试");
		titleView.getLeftBackTextTv().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Routed through the overridden finish, so the back control asks for
						// confirmation during the exam.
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
				// Does nothing on the first question; stepping back always leaves the last
				// question, so the button label returns to "next".
				if (qurationindex > 0) {
					qurationindex--;
					tv_progress.setText((qurationindex + 1) + "/"
							+ Qurations.size());
					tv_quration.setText((qurationindex + 1) + "."
							+ Qurations.get(qurationindex).QuestionContent);
					initoptions(Qurations.get(qurationindex).Options,
							Qurations.get(qurationindex).QuestionType);
					tv_next.setText("下一题");
				}
			}
		});

		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An answer is required before moving on. On the last question the same button
				// submits, so submission is only reached with the last question answered.
				// Before the questions have loaded the button does nothing.
				if (Qurations.isEmpty()) {
					return;
				} else if (!isselected(Qurations.get(qurationindex).Options)) {
					Toast("请选择答案");
				} else if (qurationindex < Qurations.size() - 1) {
					qurationindex++;
					tv_progress.setText((qurationindex + 1) + "/"
							+ Qurations.size());
					tv_quration.setText((qurationindex + 1) + "."
							+ Qurations.get(qurationindex).QuestionContent);
					initoptions(Qurations.get(qurationindex).Options,
							Qurations.get(qurationindex).QuestionType);

					// With 5 questions, reaching index 4 relabels the button as submit, and the
					// next press opens the confirmation branch.
					if (qurationindex == Qurations.size() - 1)
						tv_next.setText("交卷");
					else
						tv_next.setText("下一题");
				} else {
					new AlertDialog.Builder(ExamActivity.this,
							R.style.Theme_AppCompat_DayNight_Dialog_Alert)
							.setTitle("温馨提醒")
							.setMessage("你确认要交卷吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The answer JSON is built here on the main thread,
											// then sent from the worker thread.
											new SendAnswer(getAnswer(),
													course.CourseID).start();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			}
		});

		rg_options = (RadioGroup) findViewById(R.id.rg_options);
		rg_options
				.setOnCheckedChangeListener((new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							@IdRes int checkedId) {
						// Button ids are the option indexes
						Option[] temp = Qurations.get(qurationindex).Options;
						for (int i = 0; i < temp.length; i++) {
							if (i == checkedId)
								temp[i].Selected = true;
							else
								temp[i].Selected = false;
						}
					}
				}));

		new LoadQurations(course.CourseID).start();
	}

	private void initoptions(Option[] options, int type) {
		// Old option views go first, since the same ids 0..n-1 are reused for every question.
		rg_options.removeAllViews();

		// Clearing only when nothing is selected stops the group keeping the previous question's
		// checked id; qurationindex already points at the new question, so the -1 callback only
		// clears flags that are already false.
		if (!isselected(options))
			rg_options.clearCheck();

		LayoutInflater vi = LayoutInflater.from(this);

		// A question without options shows none.
		for (int i = 0; options != null && i < options.length; i++) {
			// Type 11 allows several answers and uses checkboxes
			if (type == 11) {
				View convertView = vi.inflate(R.layout.cell_checkbox,
						rg_options, false);
				CheckBox temp = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				temp.setText(options[i].OptionID + "."
						+ options[i].OptionContent);
				temp.setId(i);
				temp.setChecked(options[i].Selected);
				temp.setTag(options[i]);

				temp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							((Option) buttonView.getTag()).Selected = true;
						else
							((Option) buttonView.getTag()).Selected = false;
					}
				});

				rg_options.addView(convertView);
			} else if (type == 1) {
				View convertView = vi.inflate(R.layout.cell_radiobutton,
						rg_options, false);
				RadioButton temp = (RadioButton) convertView
						.findViewById(R.id.radioButton);
				temp.setText(options[i].OptionID + "."
						+ options[i].OptionContent);
				temp.setId(i);
				temp.setChecked(options[i].Selected);
				// Checking the group as well as the button restores the earlier choice when
				// revisiting, keeping the group's checked id in step so choosing another option
				// unchecks it.
				if (options[i].Selected)
					rg_options.check(i);
				rg_options.addView(convertView);
			} else {
				View convertView = vi.inflate(R.layout.cell_radiobutton,
						rg_options, false);
				RadioButton temp = (RadioButton) convertView
						.findViewById(R.id.radioButton);
				temp.setText(options[i].OptionContent);
				temp.setId(i);
				temp.setChecked(options[i].Selected);
				if (options[i].Selected)
					rg_options.check(i);
				rg_options.addView(convertView);
			}
		}
	}

	// A question without options counts as answered
	private boolean isselected(Option[] options) {
		if (options == null)
			return true;
		// An empty array would return false here, but the loader leaves Options null rather than
		// empty.
		for (int i = 0; i < options.length; i++) {
			if (options[i].Selected) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void finish() {
		if (EXIT) {
			super.finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
		} else {

			new AlertDialog.Builder(this,
					R.style.Theme_AppCompat_DayNight_Dialog_Alert)
					.setTitle("温馨提醒")
					.setMessage("正在考试，你确定要放弃吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// EXIT is set before calling finish again so the second call
									// takes the closing branch.
									EXIT = true;
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	/**
	 * Must run on the main thread; the worker threads reach it by posting to mHandler.
	 */
	public void Toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public class LoadQurations extends Thread {
		private int CourseID;

		public LoadQurations(int CourseID) {
			this.CourseID = CourseID;
		}

		public void run() {
			String data = null;

			try {
				data = Network.Http(AppConstants.HOST, "/api/Exam/?CourseID="
						+ CourseID, false, null, null, null);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast("网络错误");
					}
				});
			} catch (HttpException e) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast(HttpException.getCodeMessage(e.getResponseCode()));
					}
				});
			}

			// Both catch blocks leave data null, so after the error toast is posted the thread
			// ends here.
			if (data == null || data.equals("")) {
				return;
			}

			try {
				JSONObject jsonObject = new JSONObject(data);
				// Only Code 0 counts as success; a missing Code reads as -1 and the server's
				// Message is shown instead.
				if (jsonObject.optInt("Code", -1) == 0) {
					jsonObject = jsonObject.optJSONObject("Data");
					// Duration is in minutes, so 45 becomes 2700 seconds; it is written before the
					// post that starts the countdown.
					remainingtime = jsonObject.optInt("Duration") * 60;
					// Filled here and handed to the UI thread, which alone reads Qurations.
					final ArrayList<Question> loaded = new ArrayList<Question>();
					JSONArray tempjsonarray = jsonObject
							.optJSONArray("Qurations");
					if (tempjsonarray != null && tempjsonarray.length() > 0) {
						for (int i = 0; i < tempjsonarray.length(); i++) {
							JSONObject tempjsonobject = tempjsonarray
									.optJSONObject(i);
							Question temp = new Question();
							// A missing QuestionID reads as -1; a missing or empty Options array
							// leaves Options null, which isselected treats as answered and
							// initoptions draws as nothing.
							temp.QuestionID = tempjsonobject.optInt(
									"QuestionID", -1);
							temp.QuestionContent = tempjsonobject
									.optString("QuestionContent");
							temp.QuestionType = tempjsonobject
									.optInt("QuestionType");
							JSONArray tempjsonarray2 = tempjsonobject
									.optJSONArray("Options");
							if (tempjsonarray2 != null
									&& tempjsonarray2.length() > 0) {
								temp.Options = new Option[tempjsonarray2
										.length()];
								for (int j = 0; j < tempjsonarray2.length(); j++) {
									temp.Options[j] = new Option();
									JSONObject tempjsonobject2 = tempjsonarray2
											.optJSONObject(j);
									temp.Options[j].OptionIndex = tempjsonobject2
											.optInt("OptionIndex");
									temp.Options[j].OptionID = tempjsonobject2
											.optString("OptionID");
									temp.Options[j].QuestionID = tempjsonobject2
											.optInt("QuestionID");
									temp.Options[j].OptionContent = tempjsonobject2
											.optString("OptionContent");
								}
							}
							loaded.add(temp);
						}
					}

					// Views may only be touched on the main thread. mHandler was created with the
					// activity, so the update is posted to it. The countdown starts only once
					// questions have loaded, and not for an empty paper.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// The list is swapped in on the main thread, so the button handlers
							// never see it half filled.
							Qurations = loaded;
							if (Qurations.isEmpty())
								return;
							// The first tick comes one second after the paper appears.
							handler.postDelayed(runnable, 1000);
							qurationindex = 0;
							tv_progress.setText((qurationindex + 1) + "/"
									+ Qurations.size());
							tv_quration.setText((qurationindex + 1)
									+ "."
									+ Qurations.get(qurationindex).QuestionContent);
							initoptions(Qurations.get(qurationindex).Options,
									Qurations.get(qurationindex).QuestionType);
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
				final String msgString = e.getMessage();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast(msgString);
					}
				});
				return;
			}
		}
	}

	/**
	 * Produces {"CourseID":…, "Answers":[{"QuestionID", "QuestionType", "AnswerOptions":[…]}]}
	 * with one entry per loaded question in list order; with the second and third options
	 * selected, AnswerOptions holds those two OptionID strings.
	 */
	public String getAnswer() {
		JSONObject answer = new JSONObject();
		try {
			answer.put("CourseID", course.CourseID);

			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < Qurations.size(); i++) {
				Question tempquation = Qurations.get(i);
				JSONObject temp = new JSONObject();
				temp.put("QuestionID", tempquation.QuestionID);
				temp.put("QuestionType", tempquation.QuestionType);

				JSONArray tempjsonArray = new JSONArray();
				// Each answer lists the OptionID strings of the selected options in their listed
				// order; a question without options sends none.
				for (int j = 0; tempquation.Options != null && j < tempquation.Options.length; j++) {
					if (tempquation.Options[j].Selected)
						tempjsonArray.put(tempquation.Options[j].OptionID);
				}
				temp.put("AnswerOptions", tempjsonArray);

				jsonArray.put(temp);
			}

			answer.put("Answers", jsonArray);
		} catch (JSONException e) {
			// If a put fails, whatever was added before it is still returned as the answer string.
			e.printStackTrace();
		}

		return answer.toString();
	}

	public class SendAnswer extends Thread {
		private String answer;
		private int CourseID;

		public SendAnswer(String answer, int CourseID) {
			this.answer = answer;
			this.CourseID = CourseID;
		}

		public void run() {
			String data = null;

			try {
				// The answer JSON is posted as the body, and the CourseID is repeated in the
				// query.
				data = Network.PostJson(AppConstants.HOST,
						"/api/Exam/?CourseID=" + CourseID, true, answer, null,
						null);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast("网络错误");
					}
				});
			} catch (HttpException e) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast(HttpException.getCodeMessage(e.getResponseCode()));
					}
				});
			}

			if (data == null || data.equals("")) {
				return;
			}

			try {
				JSONObject jsonObject = new JSONObject(data);
				// On success Data's CourseID, Score and IsPassed go back to the caller with
				// RESULT_OK, and EXIT lets finish close without asking; any failure leaves the
				// exam open so the user can submit again.
				if (jsonObject.optInt("Code", -1) == 0) {
					jsonObject = jsonObject.optJSONObject("Data");

					Intent intent = new Intent();
					intent.putExtra("CourseID", jsonObject.optInt("CourseID"));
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

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public void onResume(){
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
