/*
 * Lets the user pick a mail app and opens a feedback message in it. The view inflates its own
 * layout, finds the activities that handle a mailto SENDTO intent, and shows their apps in a
 * four-column grid inside a BottomSheetDialog that hosts this view. show stores the address and
 * then warns, sends directly or opens the sheet, depending on how many apps were found. A tap
 * calls sendEmail, which fills in device, channel and version details and targets the chosen
 * package.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.business.R;
import com.daltedex.business.bbase;

import java.util.ArrayList;
import java.util.List;

public class EmailChooser extends LinearLayout {
    private RecyclerView mRecyclerView;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Holds one entry per matching activity, so an app with several matching activities appears
     * more than once.
     */
    private List<ApplicationInfo> mApplicationInfo;
    /**
     * Cached after the first lookup in sendEmail; setVersionName can set it beforehand.
     */
    private String mVersionName;
    /**
     * Set by show and read by the grid's click handler.
     */
    private String email;

    private static class VH extends RecyclerView.ViewHolder {

        View itemView;
        ImageView mIcon;
        TextView mAppName;

        VH(View itemView) {
            super(itemView);
            this.itemView = itemView;

            mIcon = itemView.findViewById(R.id.icon);
            mAppName = itemView.findViewById(R.id.appName);
        }
    }

    /**
     * Adapter over the list that init builds; a click calls the outer sendEmail and dismisses the
     * outer dialog.
     */
    private class AppAdapter extends RecyclerView.Adapter {

        private List<ApplicationInfo> mApplicationInfos;
        private PackageManager mPackageManager;
        private Context mContext;

        AppAdapter(Context context, List<ApplicationInfo> applicationInfo) {
            mContext = context;
            mApplicationInfos = applicationInfo;
            mPackageManager = mContext.getPackageManager();
        }

        @Override
        public int getItemCount() {
            return mApplicationInfos.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            VH vh = (VH) holder;
            vh.mIcon.setImageDrawable(mApplicationInfos.get(position).loadIcon(mPackageManager));
            vh.mAppName.setText(mApplicationInfos.get(position).loadLabel(mPackageManager));
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, not taken from the
                    // position argument given at bind time.
                    int p = holder.getAdapterPosition();
                    String packageName = mApplicationInfos.get(p).packageName;

                    sendEmail(mContext, packageName, email);

                    mBottomSheetDialog.dismiss();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_email_layout, parent, false);
            VH vh = new VH(v);
            return vh;
        }
    }

    public EmailChooser(Context context) {
        this(context, null);
    }

    public EmailChooser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailChooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with this as parent, so the layout's views become children of this view before
        // init looks up the recycler.
        LayoutInflater.from(context)
                .inflate(R.layout.email_chooser_layout, this);

        init();
    }

    private void init() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the same ones
        // an implicit launch would use.
        List<ResolveInfo> resolveInfos = getContext().getPackageManager()
                .queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

        mApplicationInfo = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            mApplicationInfo.add(resolveInfo.activityInfo.applicationInfo);
        }

        mBottomSheetDialog = new BottomSheetDialog(getContext());
        // The sheet's content is this view itself, so showing the sheet shows the grid.
        mBottomSheetDialog.setContentView(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        AppAdapter appAdapter = new AppAdapter(getContext(), mApplicationInfo);
        mRecyclerView.setAdapter(appAdapter);
    }

    public void sendEmail(Context context, String pkgName, String email) {
        // The version name is looked up from the package only while it is still empty. A failed
        // lookup leaves it null, and the body then shows "null".
        if (TextUtils.isEmpty(mVersionName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                if (!TextUtils.isEmpty(packageInfo.versionName)) {
                    mVersionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        String MANUFACTURER = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        String VERSION_RELEASE = Build.VERSION.RELEASE;
        String CPU_ABI =  Build.CPU_ABI;
        String channel = bbase.channel().getChannel();
        String VERSION = mVersionName;
        String BUILD_TIME = bbase.ibc().targetAppBuildTime();
        // setType clears the mailto data given here, so the recipient reaches the app only through
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + email));
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, " Feedback");
        // The version line joins the version name and build time with a dot, for example "Version:
        // 1.2.3.<build time>".
        intent.putExtra(Intent.EXTRA_TEXT, "Manufacturer: " + MANUFACTURER
                + "\nModel: " + MODEL + "\nRelease: " + VERSION_RELEASE + "\nCPU_ABI: " + CPU_ABI+ "\nChannel: " + channel + "\nVersion: " + VERSION + "." +
                BUILD_TIME + "\n");
        // NEW_TASK lets a non-Activity context start the activity. setPackage sends the intent
        // straight to the chosen app, and a failed start is only printed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(pkgName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * With no app, a toast built from two string resources is shown; exactly one app is used
     * without asking; two or more open the sheet.
     */
    public void show(String email) {
        this.email = email;
        if (mApplicationInfo.size() == 0) {
            Toast.makeText(getContext(), getContext().getString(R.string.feedback_error) + getContext().getString(R.string.feedback_email), Toast.LENGTH_LONG).show();
        } else if (mApplicationInfo.size() == 1) {
            sendEmail(getContext(), mApplicationInfo.get(0).packageName, email);
        } else {
            mBottomSheetDialog.show();
        }
    }
}
