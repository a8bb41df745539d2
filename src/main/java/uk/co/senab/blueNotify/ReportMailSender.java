package uk.co.senab.blueNotify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.acra.ACRA;
import org.acra.b.d;

public final class ReportMailSender implements d {
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    private final Context context;

    public ReportMailSender(final Context context) {
        this.context = context;
    }

    @Override
    public final void a(final org.acra.d report) {
        final StringBuilder subject = new StringBuilder();
        subject.append(report.get(org.acra.j.PACKAGE_NAME));
        subject.append(" v").append(report.get(org.acra.j.APP_VERSION_NAME));

        // Next, add the error info
        final String body = buildReportBody(report);

        // Then create the intent
        final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:reports@mail.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.context.startActivity(i);
    }

    private static String buildReportBody(final org.acra.d report) {
        org.acra.j[] customFields = ACRA.getConfig().w();

        if (customFields.length == 0) {
            customFields = ACRA.DEFAULT_MAIL_REPORT_FIELDS;
        }

        final StringBuilder reportBuilder = new StringBuilder();
        for (final org.acra.j field : customFields) {
            reportBuilder.append(field.toString()).append("\n------------------------------------------------\n");
            reportBuilder.append(report.get(field)).append("\n\n");
        }

        return reportBuilder.toString();
    }
}
