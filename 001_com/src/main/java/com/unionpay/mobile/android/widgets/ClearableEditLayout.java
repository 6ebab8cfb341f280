/*
 * Builds a single-line input row: a title that stays hidden until set, then a RelativeLayout
 * holding an extra-view container pinned right and, to its left, an EditText with a clear button
 * at its right edge. Clear-button visibility is driven by ClearVisibilityWatcher, which reads the
 * package-private editText, clearButton and editable fields, and by a focus-change listener
 * attached in the constructor. Most public methods forward to the EditText and ignore null
 * arguments. disableInput flips editable to false, which later changes every path that checks it.
 */
package com.unionpay.mobile.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.utils.DisplayUtils;
import com.unionpay.sdk.core.config.FontSizes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ClearableEditLayout extends LinearLayout implements
		View.OnClickListener {
	/* 上下文 */
	private Context context = null;
	/**
	 * Package-private so the watcher and listener classes built from this layout can reach the
	 * edit field and clear button.
	 */
	EditText editText = null;
	ImageView clearButton = null;
	/**
	 * Stays hidden until addExtraView puts a view in it.
	 */
	private LinearLayout extraContainer;
	/* 清除按钮背景图标 */
	private Drawable clearIcon;
	/* 是否允许编辑 */
	boolean editable = true;
	/* 标题文本框 */
	private TextView titleView = null;
	/* edittext响应用户输入监听器 */
	OnInputActionListener inputListener = null;
	/* 焦点状态监听器 */
	OnFocusStateListener focusListener = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ClearableEditLayout(Context context) {
		super(context);
		// Kept for disableSoftKeyboard, which casts it to Activity.
		this.context = context;
		/* 设置布局方向为水平方向 */
		this.setOrientation(LinearLayout.HORIZONTAL);

		/* 设置控件布局参数 */
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		/* 阻断子组件自动获得焦点 */
		this.setFocusable(true);
		/* 增加文本标题 */
		TextView tvTitle = new TextView(context);
		tvTitle.setPadding(DisplayUtils.dip2px(context, 10), 0, 0, 0);
		// Four ems gives the title a fixed width, so the edit area starts at the same place
		// whatever the title text.
		tvTitle.setEms(4);
		LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.addView(tvTitle, lp);
		tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvTitle.setTextSize(FontSizes.inputTextSize);
		tvTitle.setTextColor(0xFF333333);
		titleView = tvTitle;
		// Hidden until setTitle receives a non-empty string.
		titleView.setVisibility(GONE);
		/*
		 * 为了保证标题和edittext结构紧密相邻，且不相互影响，定义一个layout将edittext和清除图标组装起来，并作为一个整体，便于fillparent来满足屏幕 适应性，又不影响title。
		 */
		RelativeLayout rlMain = new RelativeLayout(context);
		rlMain.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LayoutParams fullLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.addView(rlMain, fullLp);

		/* 附加视图容器layout */
		LinearLayout ly = new LinearLayout(context);
		ly.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// An id is needed so the edit area can be placed LEFT_OF this container; the hash code is
		// used as that id.
		ly.setId(ly.hashCode());
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rl2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rl2.rightMargin = DisplayUtils.dip2px(context, 10);
		ly.setVisibility(GONE);
		rlMain.addView(ly, rl2);
		extraContainer = ly;

		RelativeLayout rlDelete = new RelativeLayout(context);
		rlDelete.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lps.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Placing the edit area left of the extra container keeps the two from overlapping when
		// extra views are added.
		lps.addRule(RelativeLayout.LEFT_OF, ly.getId());
		lps.rightMargin = DisplayUtils.dip2px(context, 10);

		rlMain.addView(rlDelete, lps);

		/* 编辑控件的清除按钮的背景图标 */
		clearButton = new ImageView(context);
		clearButton.setId(clearButton.hashCode());
		// The textWatcher, focusChangeListener and clearClickListener fields are declared below
		// but are initialised before this constructor body runs, so they are already non-null
		// here.
		clearButton.setBackgroundDrawable(clearIcon);
		clearButton.setOnClickListener(clearClickListener);
		// Starts hidden; the watcher shows it once there is focused, non-empty, editable text.
		clearButton.setVisibility(View.GONE);
		clearButton.setId(clearButton.hashCode());
		clearButton.setAdjustViewBounds(true);

		// The clear button is a fixed 30dp square, aligned right and centred vertically.
		int deleteRawSize = DisplayUtils.dip2px(context, 30);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				deleteRawSize, deleteRawSize);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlDelete.addView(clearButton, lp1);
		/* 编辑框 */
		editText = new EditText(context);
		editText.setSingleLine();
		editText.setTextSize(FontSizes.inputTextSize);
		editText.setTextColor(0xFF666666);
		editText.setHintTextColor(0xFF999999);
		// A null background removes the default EditText frame, so the row supplies its own look.
		editText.setBackgroundDrawable(null);
		// 设置编辑框内文字垂直居中
		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.setPadding(DisplayUtils.dip2px(context, 10), 0, 0, 0);

		// 为编辑框增加文字状态监听
		editText.addTextChangedListener(textWatcher);
		// editable is still at its initial true value here, so the focus listener is always
		// attached during construction.
		if (editable) {
			// 为编辑区选择其焦点状态的变化来监听是否显示删除图标
			editText.setOnFocusChangeListener(focusChangeListener);
		}
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Anchoring the text to the left of the clear button keeps typed text from running under
		// the icon.
		lp2.addRule(RelativeLayout.LEFT_OF, clearButton.getId());
		lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rlDelete.addView(editText, lp2);
	}

	/**
	 * 设置清除按钮的背景图标
	 * 
	 * @param clearDrawable
	 *            要设置的图标对象
	 */
	public final ClearableEditLayout setClearDrawable(Drawable clearDrawable) {
		// A null drawable leaves the current background in place; the method returns this so calls
		// can be chained.
		if (null != clearDrawable) {
			clearButton.setBackgroundDrawable(clearDrawable);
		}
		return this;
	}

	/**
	 * 设置标题文本
	 * 
	 * @param title
	 * @return TextView 标题的TextView
	 */
	public final TextView setTitle(String title) {
		// A null or empty title leaves the title hidden and unchanged, but the view is still
		// returned so callers can style it.
		if (null != titleView && !TextUtils.isEmpty(title)) {
			titleView.setVisibility(VISIBLE);
			titleView.setText(title);
		}
		return titleView;
	}

	/**
	 * Each call appends to the container and reveals it; a null view or para-less call adds
	 * nothing when extraView is null.
	 */
	public final void addExtraView(View extraView, LayoutParams para) {
		if (extraView != null && extraContainer != null) {
			extraContainer.addView(extraView, para);
			extraContainer.setVisibility(VISIBLE);
		}
	}

	/**
	 * 设置文字输入状态的监听器
	 * 
	 * @param onInputActionListener
	 */
	public final void setOnInputActionListener(
			OnInputActionListener onInputActionListener) {
		// The click listener on the edit field is only attached here, so onInputClick is delivered
		// only after this setter has been called, even if the listener passed is null.
		this.inputListener = onInputActionListener;
		if (null != editText) {
			editText.setOnClickListener(this);
		}
	}

	/**
	 * 设置焦点状态的监听器
	 * 
	 * @param onFocusStateListener
	 */
	public final void setOnFocusStateListener(
			OnFocusStateListener onFocusStateListener) {
		this.focusListener = onFocusStateListener;
	}

	/**
	 * 设置编辑区提示文字
	 * 
	 * @param hint
	 */
	public final void setHint(String hint) {
		if (null != editText && null != hint) {
			editText.setHint(hint);
		}
	}

	/**
	 * 增加文字状态监听器
	 * 
	 * @param watcher
	 */
	public final void addTextWatcher(TextWatcher watcher) {
		// Added after the internal watcher, so on each change the clear-button update runs before
		// this watcher.
		if (null != editText && null != watcher) {
			editText.addTextChangedListener(watcher);
		}
	}

	/**
	 * 禁用输入，使编辑框不得聚焦
	 */
	public final void disableInput() {
		// Clearing editable makes the watcher keep the clear button hidden and makes
		// setEditorActionListener ignore later calls; removing the key listener and focusability
		// stops typing and focus.
		editable = false;
		if (null != editText) {
			editText.setKeyListener(null);
			editText.setFocusable(false);
			if (null != clearButton && clearButton.getVisibility() == VISIBLE) {
				clearButton.setVisibility(GONE);
			}
		}
	}

	/**
	 * 获取编辑文本
	 * 
	 * @return String 编辑区文本
	 */
	public final String getText() {
		// Returns null only when there is no edit field; otherwise a copy of the current text,
		// possibly empty.
		String text = null;
		if (null != editText) {
			text = editText.getText().toString();
		}
		return text;
	}

	/**
	 * 获取可编辑的编辑文本
	 * 
	 * @return String 编辑区文本
	 */
	public final Editable getEditableText() {
		// Returns the field's live Editable, so changes made through it show in the field and fire
		// its text watchers.
		Editable text = null;
		if (null != editText) {
			text = editText.getText();
		}
		return text;
	}

	/**
	 * 设置文本input类型
	 * 
	 * @param type
	 *            需要设置的input类型
	 */
	public final void setInputType(int type) {
		if (null != editText) {
			editText.setInputType(type);
		}

	}

	/**
	 * 增加过滤器
	 * 
	 * @param addfilter
	 *            需要增加的过滤器
	 */
	public final void addInputFilter(InputFilter addfilter) {
		InputFilter[] oldfilters = null;
		InputFilter[] newfilters = { addfilter };
		InputFilter[] finalfilters = null;
		if (null == editText) {
			return;
		}
		oldfilters = editText.getFilters();
		// Appends rather than replaces: with two existing filters the new array has three entries,
		// the added filter at index 2.
		if (null == oldfilters) // 1.无过滤器
		{
			editText.setFilters(newfilters);
			return;
		} else {// 2.已经有n个过滤器
			finalfilters = new InputFilter[oldfilters.length + 1];
			System.arraycopy(oldfilters, 0, finalfilters, 0, oldfilters.length);
			System.arraycopy(newfilters, 0, finalfilters, oldfilters.length, 1);
			editText.setFilters(finalfilters);
		}

	}

	/**
	 * 设置编辑区的触摸监听器
	 * 
	 * @param onTouchListener
	 *            需要设置的监听器
	 */
	public final void setOnTouchListener(OnTouchListener onTouchListener) {
		if (null != editText) {
			editText.setOnTouchListener(onTouchListener);
		}
	}

	public final void disableLongClick() {
		if (null != editText) {
			editText.setLongClickable(false);
		}
	}

	/**
	 * 设置编辑区选中光标位置
	 * 
	 * @param index
	 *            光标计算起始编辑左侧位置（从0开始）
	 */
	public final void setSelection(int index) {
		if (null != editText) {
			// The index must lie within the current text length; EditText throws
			// IndexOutOfBoundsException otherwise.
			editText.setSelection(index);
		}
	}

	/**
	 * 设置编辑区默认文本内容
	 * 
	 * @param defaultText
	 *            需要设置的默认文本内容
	 */
	public final void setText(String defaultText) {
		// A null string is ignored; an empty string clears the field without calling onCleared,
		// unlike clearText.
		if (null != editText && null != defaultText) {
			editText.setText(defaultText);
		}
	}

	/**
	 * 为编辑框设置点击手机输入法上“确认”监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public final void setEditorActionListener(
			TextView.OnEditorActionListener listener) {
		// Only attached while still editable; after disableInput calls are ignored, though a
		// listener set earlier stays attached.
		if (null != editText && editable) {
			editText.setOnEditorActionListener(listener);
		}
	}

	/**
	 * 根据外部触发要求清除编辑区所有输入文字
	 */
	public final void clearText() {
		if (null == editText) {
			return;
		}
		// Setting empty text fires the text watcher, which hides the clear button because the
		// length is now 0; onCleared is called afterwards.
		editText.setText("");
		if (null != inputListener) {
			inputListener.onCleared();
		}
	}

	/*
	 * 输入区的点击监听器
	 */
	@Override
	public final void onClick(View v) {
		/* 当输入区域被点击时候，回调给input监听器 */
		if (null != inputListener) {
			inputListener.onInputClick();
		}
	}

	/*
	 * 编辑框文本完整性监听器，用于检测编辑了有否文字信息，并以此检测来显示或者隐藏清除图标
	 */
	private TextWatcher textWatcher = new ClearVisibilityWatcher(this);

	// 编辑框文字焦点状态变化监听器，当焦点改变时候，改变清除按钮的按钮状态
	private OnFocusChangeListener focusChangeListener = new EditFocusChangeListener(this);

	/*
	 * 清除按钮的点击回调
	 */
	private OnClickListener clearClickListener = new ClearClickListener(this);

	/* 文字输入状态的监听器，该监听器用于监听当输入区点击后回调监听者响应事件 */
	public interface OnInputActionListener extends OnFocusStateListener {

		/**
		 * 输入控件被点击时候调用
		 */
		void onInputClick();

		/**
		 * 输入控件文字被清除时候调用
		 */
		void onCleared();
	}

	/* 文字焦点状态改变监听器 */
	public interface OnFocusStateListener {

		/**
		 * 焦点变化时候调用
		 * 
		 * @param hasFocus
		 *            焦点状态
		 */
		void onFocusStateChanged(boolean hasFocus);
	}

	/**
	 * 隐藏键盘
	 */
	public final void disableSoftKeyboard() {
		// The context must be an Activity, or the cast throws ClassCastException; the window is
		// told to keep the soft keyboard hidden, then the edit field is told not to show it on
		// focus.
		Window window = ((Activity) context).getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Class<EditText> cls = EditText.class;
		Method method;

		String methodName = null;
		final int sdkVer = Build.VERSION.SDK_INT;
		// The method is looked up by name because it differs by API level: SDK 16 and above uses
		// setShowSoftInputOnFocus, SDK 14 or 15 uses setSoftInputShownOnFocus, and anything older
		// falls back to TYPE_NULL input.
		if (sdkVer >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (sdkVer >= 14) {
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				method = cls.getMethod(methodName, boolean.class);
				method.setAccessible(true);
				method.invoke(editText, false);
			} catch (NoSuchMethodException e) {
				// A missing method gets the same TYPE_NULL fallback as old SDKs; the other
				// reflection failures are only logged and the field keeps its input type.
				editText.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
