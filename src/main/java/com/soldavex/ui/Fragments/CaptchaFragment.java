/*
 * A captcha prompt. It fetches a captcha from the server when its views are set up, and fetches a
 * new one on Refresh. Submit accepts exactly four characters: it attaches them to SdkApiClient's
 * current request, re-signs that request, adds it back to the request queue and then dismisses.
 * Resource ids are looked up by name in bindResourceIds on creation and again on each resume.
 * onClick dispatches by comparing the clicked view's id against those ids.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.util.SdkUtils;

public class CaptchaFragment extends BaseFragment implements View.OnClickListener {

    private EditText captchaInput;
    public ImageView captchaImage;
    public ImageView closeButton;
    private Button submitButton;
    private Button refreshButton;

    private ResponseHandler requestParams;

    /**
     * These ids are filled by bindResourceIds and must be set before setupViews and onClick use
     * them.
     */
    private int inputId, imageId, refreshId, submitId, closeId, captionId, layoutId;
    private TextView captionText;
    private static CaptchaFragment instance;
    private String captchaHint;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs only when a dialog hosts the fragment. The title feature is requested before the
        // layout is inflated.
        if (getDialog() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        layoutId = SdkUtils.getResourceId(getActivity(), "layout_ingame_captcha_layout");
        rootView = inflater.inflate(layoutId, null);
        requestParams = new ResponseHandler();
        bindResourceIds();
        // The static instance is set here, so getInstance returns null until the first
        // onCreateView.
        instance = this;
        return rootView;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        bindResourceIds();
    }

    public static CaptchaFragment getInstance() {
        return instance;
    }

    public void bindResourceIds() {
        inputId = SdkUtils.getResourceId(getActivity(), "id_capcha_txtInput");
        imageId = SdkUtils.getResourceId(getActivity(), "id_capcha_imgCapcha");
        refreshId = SdkUtils.getResourceId(getActivity(), "id_capcha_btnRefresh");
        submitId = SdkUtils.getResourceId(getActivity(), "id_capcha_btnOK");
        closeId = SdkUtils.getResourceId(getActivity(), "id_captcha_btnClose");
        SdkUtils.getResourceId(getActivity(),
                "drawable_ingame_avatar");
        captionId = SdkUtils.getResourceId(getActivity(), "id_caption_captcha_input");
        captchaHint = SdkUtils.isSessionEmpty() ? "Nh\u1eadp \u0111\u00fang c\u00e1c k\u00fd t\u1ef1 trong h\u00ecnh tr\u00ean" : "Enter the correct characters in the image above";
    }

    @Override
    protected void setupViews() {
        captionText = (TextView) rootView.findViewById(captionId);
        captionText.setText(SdkUtils.isSessionEmpty()? "Nh\u1eadp m\u00e3 x\u00e1c nh\u1eadn": "Input captcha");
        captchaInput = (EditText) rootView.findViewById(inputId);
        captchaInput.setHint(SdkUtils.isSessionEmpty()? "M\u00e3 x\u00e1c nh\u1eadn": "captcha");
        captchaImage = (ImageView) rootView.findViewById(imageId);

        refreshButton = (Button) rootView.findViewById(refreshId);
        refreshButton.setText(SdkUtils.isSessionEmpty() ? "T\u1ea3i l\u1ea1i" : "Refresh");

        submitButton = (Button) rootView.findViewById(submitId);
        submitButton.setText(SdkUtils.isSessionEmpty() ? "X\u00e1c nh\u1eadn" : "Submit");

        closeButton = (ImageView) rootView.findViewById(closeId);

        submitButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The first captcha is requested as soon as the views are wired. Its answer goes to
        // requestParams' dispatch listener.
        SdkApiClient.getInstance().getCaptcha(
                requestParams.getDispatchListener(),
                requestParams.getErrorDialogListener());
    }

    public void onSubmit(View v) {
        String inputString = captchaInput.getText().toString();
        // Exactly four characters are required. Input of "abc" or "abcde" shows the hint toast and
        // keeps the prompt open.
        if (TextUtils.isEmpty(inputString) || inputString.length() != 4) {
            SdkUtils.showToast(getActivity(),captchaHint);
        } else {
            // Attach the captcha to the pending request and queue it again
            SdkApiClient.getInstance().getCurrentRequest().setCaptcha(inputString);
            // signParams runs after setCaptcha, so the signing step sees the captcha value before
            // the request is queued again.
            SdkApiClient.getInstance().getCurrentRequest().signParams();
            SdkApiClient.getInstance().getRequestQueue().add(SdkApiClient.getInstance().getCurrentRequest());
            dismiss();
        }
    }

    public void onRefresh(View v) {
        SdkApiClient.getInstance().getCaptcha(
                requestParams.getDispatchListener(),
                requestParams.getErrorDialogListener());
    }

    public void onClose(View v) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared with if/else rather than switch because they are runtime values looked
        // up by name.
        int id = v.getId();
        if (id == submitId) {
            onSubmit(v);
        } else if (id == refreshId) {
            onRefresh(v);
        } else if (id == closeId) {
            onClose(v);
        }
    }
}
