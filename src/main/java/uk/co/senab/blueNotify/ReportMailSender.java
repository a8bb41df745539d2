/*
 * Sends crash reports by opening the device's mail app with a prefilled message. The subject is
 * the package name and app version, and the body lists each report field under a ruled heading.
 */
package uk.co.senab.blueNotify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.acra.ACRA;
import org.acra.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;

public final class ReportMailSender implements ReportSender {
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    private final Context context;

    public ReportMailSender(final Context context) {
        this.context = context;
    }

    @Override
    public final void send(final CrashReportData report) {
        final StringBuilder subject = new StringBuilder();
        subject.append(report.get(ReportField.PACKAGE_NAME));
        // The subject comes out as the package name followed by " v" and the version name.
        subject.append(" v").append(report.get(ReportField.APP_VERSION_NAME));

        // Next, add the error info
        final String body = buildReportBody(report);

        // Then create the intent
        final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:reports@mail.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        i.putExtra(Intent.EXTRA_TEXT, body);
        // NEW_TASK is needed because the stored context may not be an Activity, and starting an
        // activity from a non-Activity context without this flag throws.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.context.startActivity(i);
    }

    private static String buildReportBody(final CrashReportData report) {
        // If the ACRA config gives an empty custom field list, the body falls back to ACRA's
        // default set of mail fields.
        ReportField[] customFields = ACRA.getConfig().customReportContent();

        if (customFields.length == 0) {
            customFields = ACRA.DEFAULT_MAIL_REPORT_FIELDS;
        }

        final StringBuilder reportBuilder = new StringBuilder();
        for (final ReportField field : customFields) {
            // Each field is written as its name, a dashed rule, its value and then a blank line.
            reportBuilder.append(field.toString()).append("\n------------------------------------------------\n");
            reportBuilder.append(report.get(field)).append("\n\n");
        }

        return reportBuilder.toString();
    }
}
