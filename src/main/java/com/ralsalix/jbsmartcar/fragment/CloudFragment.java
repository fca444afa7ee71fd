/*
 * Shows a panel of six buttons, each bound to one fixed Android package name, and opens the
 * matching app when a button is tapped. onCreateView inflates the layout, stores the package
 * manager and wires every button to handleOpenApp. handleOpenApp tries the installed app's launch
 * intent first and otherwise opens that package's store details page through a view intent. The
 * remaining lifecycle overrides only call the base class.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.MainActivity;

public class CloudFragment extends Fragment {

    private PackageManager mPkManager;
    private MainActivity mActivity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_icloud, container, false);
        mActivity = ((MainActivity) getActivity());

        // Kept in a field because handleOpenApp reads it on every tap; it is set only here, so
        // handleOpenApp must not run before the view has been created.
        mPkManager = getContext().getPackageManager();
        view.findViewById(R.id.icl_spotify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOpenApp("com.spotify.music");
            }
        });
        view.findViewById(R.id.icl_amazon_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOpenApp("com.amazon.mp3");
            }
        });
        view.findViewById(R.id.icl_awa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOpenApp("fm.awa.liverpool");
            }
        });
        view.findViewById(R.id.icl_google_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOpenApp("com.google.android.music");
            }
        });
        view.findViewById(R.id.icl_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOpenApp("com.google.android.youtube");
            }
        });
        view.findViewById(R.id.icl_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOpenApp("jp.linecorp.linemusic.android");
            }
        });
        return view;
    }

    public void handleOpenApp(String packageName) {
        // The store URL is built on every call even when it goes unused; for a package a.b it ends
        // in details?id=a.b.
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, and that null is what selects the store-page fallback.
        Intent intent = mPkManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // startActivity throws if nothing on the device resolves the intent, for example a view
        // intent with neither a browser nor a store app installed.
        startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
