/*
 * Builds support and feedback text for the app: the user id when signed in, the version name and
 * build number, the operating system, the device model and the install date. The constructor reads
 * package info once into static fields, and every later formatting method reads those fields.
 * sendFeedback puts the signature into a mailto body and opens a chooser so the user can pick an
 * email app. The constructor must run before getVersionString, or the static fields still hold
 * their default null and 0.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.AuthenticationManager;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class SupportHelper {

    /**
     * Static but written by each constructor call, so the most recently created instance sets the
     * values every caller sees.
     */
    public static int BUILD_NUMBER;
    public static String VERSION_NAME;

    private final MyApplication mApplication;

    public SupportHelper(MyApplication application) {
        mApplication = application;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);

            VERSION_NAME = info.versionName;
            BUILD_NUMBER = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing entry for the app's own package is turned into an unchecked exception, so
            // construction fails instead of leaving the version fields unset.
            throw new RuntimeException(e);
        }
    }

    public void sendFeedback(@NotNull Context context, @NotNull String subjectText) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        String toAddress = "feedback@mail.example";
        // Subject and body are percent-encoded separately so spaces, ampersands and newlines
        // cannot break the mailto query string.
        String subject = Uri.encode(subjectText);
        String body = Uri.encode(getSupportSignature());

        String uriText = String.format(Locale.getDefault(), "mailto:%s?subject=%s&body=%s", toAddress, subject, body);

        intent.setData(Uri.parse(uriText));
        context.startActivity(Intent.createChooser(intent, "Send Email"));
    }

    public String getSupportString() {
        AuthenticationManager authManager = mApplication.getAuthenticationManager();

        // Signed-out users get a fixed placeholder in place of an id, so the support line always
        // has its first field.
        String userId = authManager.isAuthenticated() ? authManager.getUserId() : "NOT AUTHENTICATED";

        return String.format(Locale.getDefault(),
                "%s | %s | %s | Installed: %s",
                userId, getVersionString(), getOperatingSystemString(), getInstallDateString());
    }

    public String getSupportSignature() {
        return "\n\n\nThe following information is to help us support you better:\n" + getSupportString();
    }

    public String getVersionString() {
        // Locale.US keeps the build number in ASCII digits whatever the device locale is; for
        // example, name 1.2 and build 34 give "1.2 (34) BASE".
        return String.format(Locale.US, "%s (%d) %s", VERSION_NAME, BUILD_NUMBER, getFlavorString());
    }

    public String getFlavorString() {
        return "BASE";
    }

    /**
     * Unlike VERSION_NAME, this queries the package manager on every call and does not touch the
     * static fields.
     */
    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @NotNull
    private PackageManager getPackageManager() {
        PackageManager pm = mApplication.getPackageManager();

        // A null package manager becomes an immediate exception here, so callers never have to
        // check for null.
        if (pm == null) {
            throw new RuntimeException("Cannot get package manager from application object - it returned null!");
        }

        return pm;
    }

    public String getOperatingSystemString() {
        return "Android " + Build.VERSION.RELEASE + " " + Build.MODEL;
    }

    public String getInstallDateString() {
        return DateHelper.formatISO8601Date(mApplication.getInstallDate()) + "(*)";
    }
}
