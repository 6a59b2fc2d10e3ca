package com.priralio.tanshu.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priralio.tanshu.R;

/**
 * A dialog with a title, a message and two buttons. The setters can be chained before show, and
 * the texts and colours are applied each time the dialog is shown. Either button calls the
 * listener, if one is set, and then dismisses the dialog.
 */
public class CommonDialog extends Dialog {

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    private TextView mTvTitle;
    private TextView mTvMessage;
    private Button mBtnPositive;
    private Button mBtnNegtive;

    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegtive;
    private int mPositiveColor = DEFAULT_TEXT_COLOR;
    private int mNegtiveColor = DEFAULT_TEXT_COLOR;
    private OnClickBottomListener mOnClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        mTvTitle = findViewById(R.id.tv_title);
        mTvMessage = findViewById(R.id.tv_message);
        mBtnPositive = findViewById(R.id.btn_positive);
        mBtnNegtive = findViewById(R.id.btn_negtive);

        mBtnPositive.setOnClickListener(v -> {
            if (mOnClickBottomListener != null) {
                mOnClickBottomListener.onPositiveClick();
            }
            dismiss();
        });
        mBtnNegtive.setOnClickListener(v -> {
            if (mOnClickBottomListener != null) {
                mOnClickBottomListener.onNegtiveClick();
            }
            dismiss();
        });
    }

    /**
     * super.show runs onCreate on the first call, so the views exist when they are refreshed.
     */
    @Override
    public void show() {
        super.show();
        refreshView();
    }

    private void refreshView() {
        mTvTitle.setText(mTitle);
        mTvMessage.setText(mMessage);
        mBtnPositive.setText(mPositive);
        mBtnNegtive.setText(mNegtive);
        mBtnPositive.setTextColor(mPositiveColor);
        mBtnNegtive.setTextColor(mNegtiveColor);
    }

    /**
     * Sets the text of tv_title. This overload does not change the window title.
     */
    public CommonDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        mPositive = positive;
        return this;
    }

    public CommonDialog setNegtive(String negtive) {
        mNegtive = negtive;
        return this;
    }

    public CommonDialog setPositiveBnColor(int color) {
        mPositiveColor = color;
        return this;
    }

    public CommonDialog setNegtiveBnColor(int color) {
        mNegtiveColor = color;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        mOnClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
