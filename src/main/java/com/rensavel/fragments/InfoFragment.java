/*
 * Shows one of three bundled HTML pages (help, terms or info) in a WebView and sends the matching
 * analytics event. The page is chosen by the integer stored under PAGE in the fragment's
 * arguments. On tablets it also puts the page title in a header and wires a close button that
 * removes this fragment and then pops the back stack.
 */
package com.rensavel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.analytics.AnalyticsFacade;

public class InfoFragment extends Fragment {
	public static final String TAG = InfoFragment.class.getSimpleName();
	/**
	 * Values stored under PAGE. A bundle without that key reads as 0 and so shows INFO. Null
	 * arguments or any other value leave the WebView blank and send no event.
	 */
	public static final int INFO = 0;
	public static final int TERMS = 1;
	public static final int HELP = 2;
	public static final String PAGE = "page";

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState) {
		View v = _inflater.inflate(R.layout.info_fragment, _container, false);
		WebView infoWV = (WebView) v.findViewById(R.id.info_site);
		Bundle args = getArguments();
		// Stays empty for INFO and for unmatched pages, so the tablet header then shows no text.
		String headerText = "";
		if (args != null) {
			switch (getArguments().getInt(PAGE)) {
			case HELP:
				headerText = getString(R.string.help);
				infoWV.loadUrl("file:///android_res/raw/help.html");
				AnalyticsFacade.sendHelp(getActivity());
				break;

			case TERMS:
				headerText = getString(R.string.terms);
				infoWV.loadUrl("file:///android_res/raw/terms.html");
				AnalyticsFacade.sendTermsAndContions(getActivity());
				break;

			case INFO:
				infoWV.loadUrl("file:///android_res/raw/info.html");
				AnalyticsFacade.sendInfo(getActivity());
				break;
			}
		}

		if (v.getContext().getResources().getBoolean(R.bool.isTablet)) {
			Button closeButton = (Button) v.findViewById(R.id.showHideSubview);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager FM = getActivity().getSupportFragmentManager();
					FragmentTransaction FT = FM.beginTransaction();
					// The fragment is removed in its own transaction, and popBackStack then drops
					// the top back-stack entry as well.
					FT.remove(InfoFragment.this);
					FT.commit();
					FM.popBackStack();
				}
			});
		}
		if (getResources().getBoolean(R.bool.isTablet)) {
			TextView headerTextView = (TextView) v.findViewById(R.id.headerText);
			headerTextView.setText(headerText);
		}
		return v;
	}
}
