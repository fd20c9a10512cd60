/*
 * Shares to Facebook by uploading the user's image to a regional campaign server and then opening
 * a link-share dialog for the URL the server returns. If no URL comes back, it falls back to a
 * default link built in init. share checks the network and starts uploadImage, whose OkHttp
 * callback picks the link and calls shareLink. shareLink appends the title and description and
 * notifies ShareManager's listener. Login and app-invite dialogs register their callbacks on
 * ShareManager's shared CallbackManager. The campaign id set in init picks both the server address
 * and the CDN used for the default picture.
 */
package com.daltedex.colibrow.sharekits.providers.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daltedex.colibrow.sharekits.MediaTypes;
import com.daltedex.colibrow.sharekits.R;
import com.daltedex.colibrow.sharekits.ShareManager;
import com.daltedex.colibrow.sharekits.daltedex.RegionUtil;
import com.daltedex.colibrow.sharekits.providers.ShareProvider;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareProvider extends ShareProvider {

    private OkHttpClient httpClient;
    private ShareDialog shareDialog;

    private String defaultShareUrl;
    private String shareUrl;
    private LoginManager loginManager;
    private String picUrl;
    private int campaignId;
    private String hashtag;
    /**
     * Set by each upload response and reset to null before parsing, so a code from an earlier
     * response is never reused.
     */
    private String errorCode;

    //    Share Invite
    private String inviteAppLinkUrl;
    private String invitePreviewImageUrl;

    public FacebookShareProvider(Activity activity, ShareManager shareManager) {
        super(activity, shareManager);
    }

    private void shareLink(String link, int status) {
        // Expects the link to already carry a query string, since the parameters are appended with
        // &. For example, link "…?img=a" with title "My run" becomes
        // "…?img=a&title=My%20run&description=…".
        String linkUrl = link + "&title=" + Uri.encode(title) + "&description=" + Uri.encode(description);
        // The listener is notified before the dialog appears, with 100, 101 or 102 telling which
        // upload outcome led here.
        shareManager.notifyListener(status);
        ShareDialog shareDialog = getShareDialog();
        ShareDialog.show(activity, buildShareLinkContent(linkUrl));
    }

    private String buildImageName() {
        long l = System.currentTimeMillis();
        // Names the uploaded file from the current time in milliseconds, e.g. Abs_1000.png for
        // 1000.
        return String.format("Abs_%d.png", l);
    }

    private String toImageUrl(String responseStr) {
        return responseStr;
    }

    private ShareLinkContent buildShareLinkContent(String linkStr) {
        android.util.Log.e("FacebookShare", "share Link content url is " + linkStr);
        // The default applies only while no hashtag is set; once a server response sets one, it is
        // kept for later shares.
        if (TextUtils.isEmpty(hashtag)) {
            hashtag = "#Abs Workout";
        }
        ShareHashtag shareHashtag = new ShareHashtag.Builder()
                .setHashtag(hashtag)
                .build();
        return new ShareLinkContent.Builder()
                .setShareHashtag(shareHashtag)
                .setContentUrl(Uri.parse(linkStr))
                .build();
    }

    private String buildUploadUrl() {
        String url = getCampaignUrl() + "/campaign/abs/share";
        android.util.Log.e("FacebookShare", "upload request url is " + url);
        return url;
    }

    private OkHttpClient getHttpClient() {
        if (httpClient == null) {
            // Built once with 10 second timeouts; uploadImage derives a client from it with a
            // longer write timeout.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private String getCampaignUrl() {
        String campaignAddress = RegionUtil.getCampaignUrl(activity, campaignId);
        android.util.Log.e("FacebookShare", "campaign address is" + campaignAddress);
        return campaignAddress;
    }

    @Override
    public void init() {
        // campaignId must be set first, because getPicUrl and buildUploadUrl both look up
        // addresses by it.
        campaignId = RegionUtil.getRegion(activity);
        picUrl = String.format(activity.getResources().
                getString(R.string.campaign_default_share_img_url), getPicUrl());
        // The default link is the campaign share endpoint followed by the formatted picture URL.
        // It is used whenever the upload or its response cannot supply a link.
        defaultShareUrl = buildUploadUrl() + picUrl;
        shareUrl = defaultShareUrl;
    }

    public void uploadImage(final String serverUrl, final String path, String userToken) {
        //把本地图片创建成Bitmap,上传Bitmap数据
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at half width and half height with 2 bytes per pixel cuts memory, e.g. a
        // 1080x1920 photo becomes 540x960.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile gives null for a missing or unreadable file. The default link is then shared
        // at once with status 100, and no upload is made.
        if (bitmap == null) {
            shareLink(defaultShareUrl, 100);
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. The bitmap is recycled once its
        // bytes are in the buffer.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        final MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(
                        "file",
                        buildImageName(),
                        RequestBody.create(MediaTypes.IMAGE, baos.toByteArray())
                ).build();
        // The user token is sent as an auth_token cookie with the multipart post.
        Request request = new Request.Builder()
                .url(serverUrl)
                .addHeader("Cookie", String.format("auth_token=%s", userToken))
                .post(body)
                .build();
        // newBuilder shares the base client's connection pool and raises only the write timeout,
        // to 50 seconds, for the image body.
        OkHttpClient matching = getHttpClient().newBuilder()
                .writeTimeout(50, TimeUnit.SECONDS).build();
        matching.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shares the default link with status 101.
                shareLink(defaultShareUrl, 101);
                android.util.Log.e("FacebookShare", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status that is not successful leaves this default in place.
                String usingUrl = defaultShareUrl;
                if (response.isSuccessful()) {
                    String responseStr = response.body().string();
                    android.util.Log.e("FacebookShare", "on response " + responseStr);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For example, {"url":"u","error_code":"0","hashtag":"run"} shares u under
                    // #run, while an error_code of "3" shares the default link.
                    if (jsonObject != null) {
                        errorCode = null;
                        try {
                            // getString throws when a key is missing, so the keys after it are
                            // skipped. Without error_code the code stays null and the default link
                            // is used; without hashtag the previous hashtag is kept.
                            usingUrl = jsonObject.getString("url");
                            errorCode = jsonObject.getString("error_code");
                            String hash = jsonObject.getString("hashtag");
                            hashtag = "#" + hash;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only use the returned url when the server reports error code "0"
                        if (errorCode == null || !errorCode.equals("0")) {
                            usingUrl = defaultShareUrl;
                        }
                    } else {
                        // A body that is not JSON is used as the link itself.
                        usingUrl = toImageUrl(responseStr);
                    }
                }
                // Closes the response to release its connection after the body has been read.
                response.close();
                android.util.Log.e("FacebookShare", "response url" + shareUrl);
                shareLink(usingUrl, 102);
            }
        });
    }

    public void share() {
        // Without a network only a toast is shown, and the listener is not notified.
        if (RegionUtil.isNetworkAvailable(activity)) {
            uploadImage(buildUploadUrl(), imagePath, token);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_network), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public String getPicUrl() {
        String picUrl = RegionUtil.getCdnUrl(activity, campaignId);
        android.util.Log.e("FacebookShare", "picHttp address is" + picUrl);
        return picUrl;
    }

    public ShareDialog getShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
        }
        return shareDialog;
    }

    public void shareInvite() {
        // When canShow is false, a toast appears instead of the invite dialog.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(inviteAppLinkUrl)
                    .setPreviewImageUrl(invitePreviewImageUrl)
                    .build();
            AppInviteDialog shareDialog = new AppInviteDialog(activity);
            // Results reach these callbacks through ShareManager's shared CallbackManager and are
            // forwarded as 200 for success, 201 for cancel and 202 for error.
            shareDialog.registerCallback(shareManager.getCallbackManager(),
                    new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    android.util.Log.e("facebookShare", " onSuccess" + result);
                    shareManager.notifyListener(200);
                }

                @Override
                public void onCancel() {
                    shareManager.notifyListener(201);
                    android.util.Log.e("facebookShare", " onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    shareManager.notifyListener(202);
                    android.util.Log.e("facebookShare", " onError");
                    error.printStackTrace();
                }
            });
            AppInviteDialog.show(activity, content);
        } else {
            Toast.makeText(activity, activity.getString(R.string.facebook_is_not_available), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void setInviteAppLinkUrl(String url) {
        this.inviteAppLinkUrl = url;
    }

    public void login() {
        loginManager = LoginManager.getInstance();
        // Each call registers another callback on the LoginManager singleton. Login results are
        // only logged and never reach the listener.
        loginManager.registerCallback(shareManager.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                android.util.Log.e("facebookShare", " Login onSuccess" + result);
            }

            @Override
            public void onCancel() {
                android.util.Log.e("facebookShare", " Login onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                android.util.Log.e("facebookShare", " Login onError" + error.toString());
            }
        });
        // Asks for read access to the public profile and the friend list.
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    public void setInvitePreviewImageUrl(String previewImage) {
        this.invitePreviewImageUrl = previewImage;
    }
}
