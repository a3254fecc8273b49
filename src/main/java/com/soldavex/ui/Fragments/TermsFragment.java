/*
 * Terms screen with a title, a terms text and a close button, each labelled in English when
 * SdkUtils.isSessionEmpty() is false and in Vietnamese otherwise. It only builds rootView and
 * dismisses on close, so it works as a dialog or embedded.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

/**
 * The terms of use, opened as a dialog from the register screen.
 */
public class TermsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the framework adds the returned view itself, and a dialog passes
        // no container.
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_terms_layout"), container, false);
        return rootView;
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_terms_title"));
        title.setText(!SdkUtils.isSessionEmpty() ? "Terms of use" : "Điều khoản sử dụng");
        TextView text = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_terms_text"));
        // An int passed to setText is a string resource id, so the text comes from the resource
        // string_ingame_terms_en or string_ingame_terms_vi.
        text.setText(SdkUtils.getResourceId(getActivity(), !SdkUtils.isSessionEmpty() ? "string_ingame_terms_en" : "string_ingame_terms_vi"));
        Button close = (Button) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_terms_btnClose"));
        close.setText(!SdkUtils.isSessionEmpty() ? "Close" : "Đóng");
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // As a DialogFragment, dismiss() closes the dialog, or removes the fragment when it is
        // embedded.
        dismiss();
    }
}
