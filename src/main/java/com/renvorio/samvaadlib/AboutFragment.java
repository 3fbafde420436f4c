/*
 * Inflates the About screen and fills two description views with fixed text. It also shows a
 * version line built from the package versionName, the code version from OyeUtils and a trailing
 * character produced from an HTML entity. Package details are read through the application context
 * held by AppData. If the package lookup fails, the version view keeps whatever text the layout
 * gives it.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvorio.samvaad.data.AppData;

public class AboutFragment extends Fragment {

    /**
     * Only delegates to the base class, and keeps no state of its own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v("AF: ", "onCreateView");
        View view = inflater.inflate(R.layout.activity_about, container, false);
        // The paragraphs are joined with the platform line separator so that each one starts on a
        // new line in the TextView. No separator follows the last paragraph.
        String aboutSamvaad =
        "29 states, 7 union territories, more than 600 districts, thousands of members in large Organizations, millions of independent Social Activists - it's very difficult, if not impossible, to manage up to date information of all members, to maintain effective communication with them, and to get latest and reliable updates from remote regions in near real-time. The communication becomes even more complex when people working at National and Regional levels want to pass or get information to/from a specific group/region. " + System.getProperty("line.separator") +
        "With the release of Samvaad (Android App), RenvoRio opens an entirely new dimension of Social Networking - The Nation Network. The unique features of the National Network are specifically designed to meet the growing expectations of the Indian Social Activists and large Organizations, to help them manage dynamic and up to date information of members, to facilitate them to share information and to keep in touch with the people they want, and to enable them run their Social Awareness and Welfare Programs far more easily and effectively.";

        String about =
        "RenvoRio is a perfect Indian Social Networking platform to bring people together. Other than sharing content or meeting new friends - people of all ages and backgrounds can discover things that can truly enrich their lives. " + System.getProperty("line.separator") +
        "RenvoRio helps you connect with like-minded people for Social Welfare and Awareness programs, or Religious and Cultural activities. Get everyone talking through groups, communities, forums, chats and activity streams. Join various local or global activities, or interests in your locality or anywhere else in the world. " + System.getProperty("line.separator") +
        "RenvoRio opens new doors to revenue and involvement for local businesses and services. You can easily promote it in your targeted geographical area, and/or interact with your customers to gain greater loyalty, following and higher customer satisfaction." + System.getProperty("line.separator") +
        "RenvoRio helps to grow your network into a more active and fulfilling social exchange. It facilitates its users with common interests and hobbies to find each other and enable meaningful exploration of thoughts, opinions, expressions and experiences with friends, contacts or rest of the world. " + System.getProperty("line.separator") +
        "RenvoRio is a sincere endeavour to provide its users with a clean, simple and elegant portal where you can spend quality time communicating with your friends and extended networks. We aim to inspire every person to be part of a social welfare or awareness programs and ultimately make the world a much better place to live in." + System.getProperty("line.separator") +
        "Joining RenvoRio is easy. If you are not already a member of RenvoRio you can Sign-up using Web application (Internet browser) of RenvoRio.";

        TextView aboutSamvaadText = (TextView) view.findViewById(R.id.about_samvaad_description);
        aboutSamvaadText.setText(aboutSamvaad);

        TextView aboutText = (TextView) view.findViewById(R.id.about_description);
        aboutText.setText(about);

        // The package manager lookup goes through the application context from AppData rather than
        // through the fragment's host.
        Context c = AppData.getAppContext();
        try {
            // Flags 0 ask for the basic package info only, and versionName comes from that info.
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            // Concatenating the Spanned returned by Html.fromHtml keeps only its plain characters.
            // With versionName "2.1" and code version 45, for example, the text reads "Version
            // 2.1.45" followed by that character.
            String version = "Version " + pInfo.versionName + "." + OyeUtils.getAppCodeVersion() + Html.fromHtml("&#946;");

            TextView versionText = (TextView) view.findViewById(R.id.about_version);
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {};

        return view;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
