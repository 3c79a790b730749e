/*
 * Builds a payment PIN pad in code and shows it in a full-screen popup over an activity. A caller
 * constructs it with a hint, may set an anchor view and a KeyboardListener, then calls show with
 * any earlier input. show hides the system soft keyboard, assembles the layout, looks the keys up
 * again by their ids, and gives each key its own click listener object. It also relabels the ten
 * digit keys from a fresh random permutation on each call. After show returns, the input field,
 * its Editable, the root view and the popup stay in fields.
 */
package com.fentenix.fastpay.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgwan.library.R;
import com.fentenix.fastpay.util.DensityUtil;

import java.lang.reflect.Method;
import java.util.Random;

public final class SecureKeyboard {
	
    /**
     * Digit key fields are named by position, not by value: after show relabels them, digit0Button
     * can carry any digit from 0 to 9.
     */
    Button digit0Button;
    Button digit1Button;
    Button digit2Button;
    Button digit3Button;
    Button digit4Button;
    Button digit5Button;
    Button digit6Button;
    Button digit7Button;
    Button digit8Button;
    Button digit9Button;
    private Button deleteButton;
    private Button clearButton;
    private Button confirmButton;

    private Activity activity;
    PopupWindow popupWindow ;
    private View rootView;
    private View anchorView;
    /**
     * Text restored into the input field by show. Each show call replaces it with its argument,
     * and it must not be null, since show reads its length.
     */
    private String inputText = "";
    /**
     * Length cap for the input field. The constructor lowers it from 50 to 3, so at most three
     * characters can be typed.
     */
    private int maxLength = 50;

    EditText inputField;
    Editable inputEditable;
    private String hint = "";
    String prompt;
    /**
     * hint must be non-null, since show calls hint.length(); an empty hint keeps the field's
     * default hint.
     */
    public SecureKeyboard(Activity activity, String hint){
        this.activity = activity;
        this.hint = hint;
        this.maxLength = 3;
    }
    
    /**
     * Returns the digits 0 to 9 in random order by rejection sampling with java.util.Random: each
     * position draws until it gets a digit not yet placed. Zero cannot be checked against the
     * array the same way, because unfilled slots already hold 0, so the noZero flag tracks it
     * instead.
     */
    private static int[] shuffledDigits() {
		Random generator = new Random();
		int pos;
		int[] digits = new int[10];
		boolean go;
		boolean noZero = true;
		for (pos = 0; pos < 10; pos++) {
			go = true;
			while (go) {
				int digit = generator.nextInt(10);
				boolean unique = true;
				// 第一次生成0时，令noZero为false并把0留在当前位置，第2次生成0时，跳过这个数
				if (digit == 0) {
					// The first zero drawn sets go to false. The scan below then matches an
					// existing 0 and leaves unique false, so the while loop ends and the slot
					// keeps its default 0. Example: if pos 3 draws 0 first, digits[3] stays 0 and
					// every later 0 is skipped.
					if (noZero) {
						noZero = false;
						go = false;
					} else
						continue;
				}
				// end
				for (int taken : digits) {
					// Compares against every slot, filled or not. Unfilled 0 slots never match a
					// non-zero draw, so only digits already placed force a redraw.
					if (digit == taken) {
						unique = false;
						break;
					} else {
						unique = true;
					}
				}
				// A new non-zero digit is stored, and break leaves the while loop, since go is
				// still true on this path.
				if (unique) {
					digits[pos] = digit;
					break;
				}
			}
		}
		// Each of the ten values appears once: nine distinct non-zero draws plus the one slot left
		// at 0.
		return digits;
	}

	/**
	 * Read by show: when set, the popup is placed in this view's window. When null, show uses the
	 * first child of the activity's content view instead.
	 */
	public final void setAnchorView(View anchor) {
		anchorView = anchor;
	}

	KeyboardListener listener;

	public final void setListener(KeyboardListener listener) {
		this.listener = listener;
	}
	/**
	 * str must be non-null. Each call builds a new view tree and a new PopupWindow, assigns every
	 * view field afresh, and reshuffles the digit labels.
	 */
	public final void show(String str) {
		inputText = str;	
		InputMethodManager imm = (InputMethodManager)activity
						         .getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
	    // Hides the system soft keyboard only if some view has focus; with no focused view there
	    // is no window token to pass.
	    if(currentFocus != null) 
	    {
	    	imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0); 
	    }
    		
    		// Bottom-aligned rule with 24 px side and bottom margins, applied to the outer panel
    		// inside the RelativeLayout root.
    		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		rlp.setMargins(24, 0, 24, 24);
    		ViewGroup.LayoutParams mainLayoutParam = new ViewGroup.LayoutParams(
    						ViewGroup.LayoutParams.FILL_PARENT,
    						ViewGroup.LayoutParams.WRAP_CONTENT);
    		// 添加模拟键盘总布局控件，包含标题、输入框、数字键盘、功能按钮
    		LinearLayout mainLayout = new LinearLayout(activity);
    		mainLayout.setPadding(10, 10, 10, 10);
    		mainLayout.setLayoutParams(rlp);
    		mainLayout.setOrientation(LinearLayout.VERTICAL);
    		// Three-stop top-to-bottom gradient behind the panel, with a border and rounded
    		// corners sized through DensityUtil.dip2px from 1 and 6.
    		int[] colors = {Color.parseColor("#91979c"),Color.parseColor("#697076"),Color.parseColor("#2d343c")}; 
    		float radius = DensityUtil.dip2px(6, activity);
    		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    		gd.setShape(GradientDrawable.RECTANGLE);
    		gd.setStroke((int)DensityUtil.dip2px(1, activity), Color.parseColor("#212a37"));
    		gd.setCornerRadius(radius);
    		mainLayout.setBackgroundDrawable(gd);
    		// 添加悬浮键盘提示“一键支付安全键盘”控件
    		TextView keyboardTitle = new TextView(activity);
    		keyboardTitle.setText("一键支付安全键盘");
    		keyboardTitle.setTextSize(20.0F);
    		keyboardTitle.setTextColor(Color.parseColor("#d4dce3"));
    		keyboardTitle.setPadding(5, 5, 3, 3);
    		mainLayout.addView(keyboardTitle, new LinearLayout.LayoutParams(
    						ViewGroup.LayoutParams.FILL_PARENT,
    						ViewGroup.LayoutParams.WRAP_CONTENT));
    		// 添加输入框控件，键盘输入信息回显框
    		EditText editText = new EditText(activity);
    		editText.setHint("请输入密码");
    		// A resource id is reused as the view id. show finds the field again through this same
    		// id, so every key and field id here must differ from the others.
    		editText.setId(R.string.title_currency);
    		editText.setSingleLine(true);
    		editText.setTextSize(16.0f);
    		editText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
    		mainLayout.addView(editText, new LinearLayout.LayoutParams(
    						ViewGroup.LayoutParams.FILL_PARENT,
    						ViewGroup.LayoutParams.WRAP_CONTENT));
    		// 添加输入键位布局，共四行
    		/** 第一行 数字：0、1、2、3 */
    		LinearLayout line1 = new LinearLayout(activity);
    		ViewGroup.LayoutParams lp12 = new ViewGroup.LayoutParams(
    						ViewGroup.LayoutParams.FILL_PARENT,
    						ViewGroup.LayoutParams.WRAP_CONTENT);
    		// These params are replaced by lp12 when the rows are added to mainLayout.
    		line1.setLayoutParams(mainLayoutParam);
    		line1.setOrientation(LinearLayout.HORIZONTAL);
    		/** 第二行 数字：、4、5、6、7 */
    		LinearLayout line2 = new LinearLayout(activity);
    		line2.setLayoutParams(mainLayoutParam);
    		line2.setOrientation(LinearLayout.HORIZONTAL);
    		/** 第三行 数字：8、9、删除 */
    		LinearLayout line3 = new LinearLayout(activity);
    		line3.setLayoutParams(mainLayoutParam);
    		line3.setOrientation(LinearLayout.HORIZONTAL);
    		/** 第四行 清空、确定 */
    		LinearLayout line4 = new LinearLayout(activity);
    		line4.setLayoutParams(mainLayoutParam);
    		line4.setOrientation(LinearLayout.HORIZONTAL);
    		/** 添加数字、清空、删除操作、确定操作按钮 */
    		Button btn1 = new Button(activity);
    		btn1.setId(R.string.star_baiyang);
    		btn1.setText("0");
    		btn1.setTextSize(20.0f);
    		btn1.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		// Width 0 with weight 1 makes the keys of rows one and two split their row equally.
    		// This one params object is shared by every weight-1 key.
    		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
    						ViewGroup.LayoutParams.WRAP_CONTENT);
    		lp1.weight = 1;
    		lp1.setMargins(3, 3, 3, 3);
    		line1.addView(btn1, lp1);
    		// No.2
    		Button btn2 = new Button(activity);
    		btn2.setId(R.string.title_activity_main);
    		btn2.setText("1");
    		btn2.setTextSize(20.0f);
    		btn2.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		line1.addView(btn2, lp1);
    		// No.3
    		Button btn3 = new Button(activity);
    		btn3.setId(R.string.update_msg);
    		btn3.setText("2");
    		btn3.setTextSize(20.0f);
    		btn3.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		line1.addView(btn3, lp1);
    		// No.4
    		Button btn4 = new Button(activity);
    		btn4.setId(R.string.downloading);
    		btn4.setText("3");
    		btn4.setTextSize(20.0f);
    		btn4.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		line1.addView(btn4, lp1);
    		// Second line
    		// s1
    		Button btn5 = new Button(activity);
    		btn5.setId(R.string.star_mo_jie);
    		btn5.setText("4");
    		btn5.setTextSize(20.0f);
    		btn5.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		// s2
    		Button btn6 = new Button(activity);
    		btn6.setId(R.string.star_shuiping);
    		btn6.setText("5");
    		btn6.setTextSize(20.0f);
    		btn6.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		// s3
    		Button btn7 = new Button(activity);
    		btn7.setId(R.string.star_shuangyu);
    		btn7.setText("6");
    		btn7.setTextSize(20.0f);
    		btn7.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		// s4
    		Button btn8 = new Button(activity);
    		btn8.setId(R.string.star_jinniu);
    		btn8.setText("7");
    		btn8.setTextSize(20.0f);
    		btn8.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		line2.addView(btn5, lp1);
    		line2.addView(btn6, lp1);
    		line2.addView(btn7, lp1);
    		line2.addView(btn8, lp1);
    		// Third line
    		// s1
    		Button btn9 = new Button(activity);
    		btn9.setId(R.string.star_shuangzi);
    		btn9.setText("8");
    		btn9.setTextSize(20.0f);
    		btn9.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		// s2
    		Button btn10 = new Button(activity);
    		btn10.setId(R.string.star_juxie);
    		btn10.setText("9");
    		btn10.setTextSize(20.0f);
    		btn10.setBackgroundDrawable(KeyBackgrounds
    						.createDigitKeyBackground(activity));
    		// s3
    		Button btn11 = new Button(activity);
    		btn11.setId(R.string.star_shizi);
    		btn11.setText("删除");
    		btn11.setTextSize(20.0f);
    		// Delete, clear and confirm use the function-key background; the ten digit keys use
    		// the digit-key one.
    		btn11.setBackgroundDrawable(KeyBackgrounds.createFunctionKeyBackground(activity));
    		line3.addView(btn9, lp1);
    		line3.addView(btn10, lp1);
    		// Weight 2 makes the delete key as wide as the two digit keys beside it together. Row
    		// four's two keys share this weight, so they split their row in halves.
    		LinearLayout.LayoutParams lp1_delete = new LinearLayout.LayoutParams(0,
    						ViewGroup.LayoutParams.WRAP_CONTENT);
    		lp1_delete.weight = 2;
    		lp1_delete.setMargins(3, 3, 3, 3);
    		line3.addView(btn11, lp1_delete);
    		// Fourth line
    		// s1
    		Button btn12 = new Button(activity);
    		btn12.setId(R.string.star_chunv);
    		btn12.setText("清空");
    		btn12.setTextSize(20.0f);
    		btn12.setBackgroundDrawable(KeyBackgrounds.createFunctionKeyBackground(activity));
    		// s2
    		Button btn13 = new Button(activity);
    		btn13.setId(R.string.star_tianping);
    		btn13.setText("确定");
    		btn13.setTextSize(20.0f);
    		btn13.setBackgroundDrawable(KeyBackgrounds.createFunctionKeyBackground(activity));
    		line4.addView(btn12, lp1_delete);
    		line4.addView(btn13, lp1_delete);
    		// 将操作按钮布局添加到键盘总布局中
    		mainLayout.addView(line1, lp12);
    		mainLayout.addView(line2, lp12);
    		mainLayout.addView(line3, lp12);
    		mainLayout.addView(line4, lp12);
    		// 创建根布局
    		RelativeLayout root = new RelativeLayout(activity);
    		// The root RelativeLayout fills the popup, and the bottom-aligned panel sits at its
    		// lower edge.
    		root.setBackgroundDrawable(KeyBackgrounds.createPopupBackground());
    		root.addView(mainLayout);
    		rootView = root;

    		// Views are looked up again by the ids set above. A missing id would return null, and
    		// a duplicated one would return the first view carrying it.
    		inputField = rootView.findViewById(R.string.title_currency);
    		inputField.setFocusable(false); // 不获取焦点以阻止弹出软件盘

			// An empty string leaves the field blank; otherwise the cursor moves to the end of the
			// restored text.
			if (inputText.length() > 0) {//恢复上一次的输入内容
               inputField.setText(inputText);
			   inputField.setSelection(inputText.length());
			}
            // Caps typing at maxLength, which the constructor sets to 3.
            inputField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) }); 
		    // 通过反射关闭获取焦点时弹出系统软键盘
		    Method method;
		    try {
		      // Any failure to find or call the method is swallowed; the field stays non-focusable
		      // either way.
		      method = inputField.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
		      method.setAccessible(true);
		      method.invoke(inputField, false);
		   } catch (Exception e) {
		   }
		    inputEditable = inputField.getEditableText();
			// The constructor's hint replaces the default 请输入密码 only when it is non-empty.
			if (hint.length() != 0) {
			    inputField.setHint(hint);
			}

    		digit0Button = rootView.findViewById(R.string.star_baiyang);
    		digit1Button = rootView.findViewById(R.string.title_activity_main);
    		digit2Button = rootView.findViewById(R.string.update_msg);
    		digit3Button = rootView.findViewById(R.string.downloading);
    		digit4Button = rootView.findViewById(R.string.star_mo_jie);
    		digit5Button = rootView.findViewById(R.string.star_shuiping);
    		digit6Button = rootView.findViewById(R.string.star_shuangyu);
    		digit7Button = rootView.findViewById(R.string.star_jinniu);
    		digit8Button = rootView.findViewById(R.string.star_shuangzi);
    		digit9Button = rootView.findViewById(R.string.star_juxie);
    		deleteButton = rootView.findViewById(R.string.star_shizi);
    		clearButton = rootView.findViewById(R.string.star_chunv);
    		confirmButton = rootView.findViewById(R.string.star_tianping);
    		digit0Button.setOnClickListener(new KeyZeroListener(this));
    		digit1Button.setOnClickListener(new KeyOneListener(this));
    		digit2Button.setOnClickListener(new KeyTwoListener(this));
    		digit3Button.setOnClickListener(new KeyThreeListener(this));
    		digit4Button.setOnClickListener(new KeyFourListener(this));
    		digit5Button.setOnClickListener(new KeyFiveListener(this));
    		digit6Button.setOnClickListener(new KeySixListener(this));
    		digit7Button.setOnClickListener(new KeySevenListener(this));
    		digit8Button.setOnClickListener(new KeyEightListener(this));
    		digit9Button.setOnClickListener(new KeyNineListener(this));
    		deleteButton.setOnClickListener(new KeyDeleteListener(this));
    		clearButton.setOnClickListener(new KeyClearListener(this));
    		confirmButton.setOnClickListener(new KeyConfirmListener(this));
    		// The digit shown on each key changes on every show call; the labels 0 to 9 set
    		// earlier are overwritten here. Example: if digitNums starts {3,0,...}, the top-left
    		// key shows 3 and the key beside it shows 0.
    		int[] digitNums = shuffledDigits();
    		digit0Button.setText(digitNums[0] + "");
    		digit1Button.setText(digitNums[1] + "");
    		digit2Button.setText(digitNums[2] + "");
    		digit3Button.setText(digitNums[3] + "");
    		digit4Button.setText(digitNums[4] + "");
    		digit5Button.setText(digitNums[5] + "");
    		digit6Button.setText(digitNums[6] + "");
    		digit7Button.setText(digitNums[7] + "");
    		digit8Button.setText(digitNums[8] + "");
    		digit9Button.setText(digitNums[9] + "");
    		// The popup takes the full display size and is focusable, so it receives touches and
    		// key events while shown.
    		Display display = activity.getWindowManager().getDefaultDisplay();
    		int screenHeight = display.getHeight();
    		int screenWidth = display.getWidth();
    		popupWindow = new PopupWindow(rootView, screenWidth, screenHeight, true);
    		popupWindow.setBackgroundDrawable(KeyBackgrounds
    						.createPopupBackground());
    		// Only the anchor's window is used, with offsets 120,120 from the bottom-left. Without
    		// an anchor, the content view's first child supplies the window, and no offset is
    		// applied.
    		if (anchorView != null) {
    		    popupWindow.showAtLocation(anchorView, (Gravity.BOTTOM | Gravity.LEFT), 120, 120);
		} else {
		    popupWindow.showAtLocation(((ViewGroup)activity
		    	.findViewById(android.R.id.content)).getChildAt(0),
		                               (Gravity.BOTTOM | Gravity.LEFT), 0, 0);
		}
    		popupWindow.update();
    	}
}
