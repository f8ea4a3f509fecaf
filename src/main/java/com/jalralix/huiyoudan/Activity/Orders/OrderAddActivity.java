/*
 * Collects a service order from the user, shows a running price, attaches up to three photos,
 * posts the order to the server and then hands off to payment. onCreate reads the cid, type and
 * navtitle extras, relabels the quantity inputs by category, wires every listener and starts
 * location tracking, or first asks for location permission. A photo slot tap records its number in
 * clickPic and goes through the camera permission, a camera-or-gallery chooser, cropping for
 * gallery picks, and an UpYun form upload whose completion stores the CDN URL in the matching
 * slot. Submitting needs the agreement checkbox, sends the form with Volley, and closes this
 * screen only when the payment screen reports success. Latitude, longitude and the address label
 * are shared by the location fix and the map picker, and whichever writes last wins.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalralix.huiyoudan.Activity.Users.AboutActivity;
import com.jalralix.huiyoudan.Activity.Users.RenZhengActivity;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;
import com.jalralix.huiyoudan.RuntimeRationale;
import com.upyun.library.common.UploadEngine;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;
import com.upyun.library.utils.UpYunUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAddActivity extends AppCompatActivity implements AMapLocationListener {

    /**
     * URI the camera writes the full-size photo to; shown in the tapped slot when TAKE_PHOTO
     * returns.
     */
    private Uri imageUri;
    /**
     * URI of the file the crop activity writes its output to.
     */
    private Uri tmpImagePhotoUrl;
    /**
     * Request codes that onActivityResult switches on; they must stay distinct from each other.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int CHOOSE_PHOTO = 2;
    private static final int CODE_CROP = 3;
    private static final int SELECT_MAP = 4;
    private static final int PAY = 5;

    private EditText titleEt,manhourEt,amountEt,jobContentEt,requireEt,usernameEt,telphoneEt,renshuEt,qishidiEt,mudidiEt;
    private EditText cheliangTypeEt;
    private TextView gongshiTitleTv,gongshiDanweiTv,amountTvTip;
    private TextView addressInfoTv;
    private TextView addressTv,sumAmountTv;
    private TextView timeTv;
    private TextView xuzhiTv;
    private SimpleDraweeView pic1,pic2,pic3;
    private Button addBtn;

    private RequestQueue mQueue;

    /**
     * Replaced in onCreate by the "cid" extra, which must be a numeric string because it is passed
     * to Integer.parseInt.
     */
    private String cid = "0";
    private String type = "0";
    private User user;

    /**
     * Set to the current moment each time the date picker is opened.
     */
    private Calendar calendar;
    /**
     * Holds the chosen date as year/month/day with no zero padding, and stays null until a date is
     * picked.
     */
    private String time = null;

    private ArrayList<String> picList = new ArrayList<>();
    /**
     * CDN URLs of uploaded photos per slot; an empty string is sent for a slot that has no
     * completed upload.
     */
    private String pic1Val = "";
    private String pic2Val = "";
    private String pic3Val = "";

    /**
     * Slot number (1–3) of the last photo tapped, 0 before any tap; read again when an upload
     * completes, so it names the slot tapped most recently at that moment.
     */
    private int clickPic = 0;

    private LinearLayout timeLy,addressLy,sumAmountLy,normalLy,yunhuoLy;
    private CheckBox tongyiCb;
    /**
     * Coordinates as strings, empty until a location fix or a map selection arrives; both sources
     * overwrite them.
     */
    String latitudeVal = "";
    String longitudeVal = "";
    String addressVal = "";
    private AMapLocation nowLocation;

    private BigDecimal sumAmount = BigDecimal.valueOf(0.00);
    private BigDecimal amount = BigDecimal.ZERO;
    private int productNum = 1;
    /**
     * Created only in InitLocation, so it stays null until location permission is granted;
     * onDestroy checks for that.
     */
    private AMapLocationClient mlocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Prefix for the screen title; onCreate appends the "navtitle" extra to it.
     */
    private String navTitle = "发单详情-";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new User(this);
        Intent intent = getIntent();
        cid = intent.getStringExtra("cid");
        type = intent.getStringExtra("type");
        navTitle = navTitle + intent.getStringExtra("navtitle");
        setContentView(R.layout.activity_order_add);
        ImageView backView = findViewById(R.id.back);
        TextView titleView = findViewById(R.id.title);
        mQueue = Volley.newRequestQueue(this);
        titleView.setText(navTitle);
        timeLy = findViewById(R.id.time_ly);
        addressLy = findViewById(R.id.address_ly);
        addressInfoTv = findViewById(R.id.address_info);
        timeTv = findViewById(R.id.select_time_tv);
        titleEt = findViewById(R.id.title_et);
        manhourEt = findViewById(R.id.input_manhour);
        amountEt = findViewById(R.id.input_amount);
        jobContentEt = findViewById(R.id.input_job_content);
        requireEt = findViewById(R.id.input_require);
        usernameEt = findViewById(R.id.input_username_et);
        telphoneEt = findViewById(R.id.input_tel);
        gongshiTitleTv = findViewById(R.id.gongshi);
        gongshiDanweiTv = findViewById(R.id.manhour_danwei);
        sumAmountLy = findViewById(R.id.sum_amount_ly);
        sumAmountTv = findViewById(R.id.sum_amount_tv);
        amountTvTip = findViewById(R.id.amount_tv);
        renshuEt = findViewById(R.id.need_renshu_et);
        normalLy = findViewById(R.id.normal_input_ly);
        yunhuoLy = findViewById(R.id.yunhuo_input_ly);
        cheliangTypeEt = findViewById(R.id.cheliang_type_et);
        qishidiEt = findViewById(R.id.qishidiEt);
        mudidiEt = findViewById(R.id.mudidiEt);

        // Category 3 swaps in the freight inputs and prices per kilometre; categories 5 to 11
        // price per square metre; any other value keeps the layout defaults. For cid "7" the
        // normal inputs stay visible and the labels switch to area units.
        int cidInt = Integer.parseInt(cid);
        if(cidInt == 3){
            normalLy.setVisibility(View.GONE);
            yunhuoLy.setVisibility(View.VISIBLE);
            amountTvTip.setText("每公里");
            manhourEt.setHint("输入公里数");
            gongshiTitleTv.setText("路程");
            gongshiDanweiTv.setText("km");
        }else{
            normalLy.setVisibility(View.VISIBLE);
            yunhuoLy.setVisibility(View.GONE);
        }

        // Exclusive bounds, so only 5 through 11 qualify; category 3 never reaches this branch.
        if(cidInt > 4 && cidInt < 12){
            gongshiTitleTv.setText("大约");
            manhourEt.setHint("请输入平米数");
            gongshiDanweiTv.setText("平米");
            amountTvTip.setText("每平米");
        }

        // The same watcher on both fields recomputes the total whichever one changes.
        sumAmountLy.setVisibility(View.VISIBLE);
        manhourEt.addTextChangedListener(jisuanWatcher);
        amountEt.addTextChangedListener(jisuanWatcher);
        addressTv = findViewById(R.id.address_select_tv);
        pic1 = findViewById(R.id.add_pic_1);
        pic2 = findViewById(R.id.add_pic_2);
        pic3 = findViewById(R.id.add_pic_3);
        tongyiCb = findViewById(R.id.tongyi_cb);
        xuzhiTv = findViewById(R.id.tongyi_xuzhi);
        // Each slot stores its number before the permission check, so the later upload result is
        // written to that slot.
        pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPic = 1;
                checkCamera();
            }
        });
        pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPic = 2;
                checkCamera();
            }
        });
        pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPic = 3;
                checkCamera();
            }
        });
        addBtn = findViewById(R.id.add_order_sub_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar();
            }
        });
        // Submission is blocked with a toast unless the agreement checkbox is ticked.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tongyiCb.isChecked()){
                    goAdd();
                }else{
                    Toast.makeText(OrderAddActivity.this, "您还没同意《用户发单须知》", Toast.LENGTH_SHORT).show();
                }
            }
        });
        xuzhiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.actionStart(OrderAddActivity.this,"xuzhi");
            }
        });
        addressLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderAddActivity.this,SelectAddressActivity.class);
                startActivityForResult(intent,SELECT_MAP);
            }
        });

        // Uploads the last camera file directly, without cropping; outputImage is set only by
        // goTakePhoto, so this does nothing before a photo is taken.
        Button btn = findViewById(R.id.go_upyun);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outputImage != null) {
                    upYunImage(outputImage);
                }
            }
        });
        // Keeps the soft keyboard closed when the screen opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Without permission, the grant callback in requestPermission calls InitLocation instead.
        if (AndPermission.hasPermissions(this, Permission.Group.LOCATION)) {
            InitLocation();
        } else {
            requestPermission(Permission.Group.LOCATION);
        }
    }

    /**
     * Save-key template sent to UpYun; assigned in upYunImage.
     */
    private String savePath = "";
    /**
     * Filesystem path resolved for a gallery pick.
     */
    private String localFilePath = "";
    /**
     * outputImage is the camera target file; tmpOutputImage is the crop target that CODE_CROP
     * uploads.
     */
    private File outputImage = null;
    private File tmpOutputImage = null;
    /**
     * Opens the photo source chooser right away if camera permission is held; otherwise the grant
     * callback opens it.
     */
    private void checkCamera(){
        if (AndPermission.hasPermissions(this, Permission.Group.CAMERA)) {
            alertCAMERA();
        } else {
            requestPermission(Permission.Group.CAMERA);
        }
    }

    /**
     * 上传图片前选择 拍照/相册
     */
    private void alertCAMERA() {
        // The dialog is shown before its window content is replaced, so the custom layout is not
        // overwritten when the dialog creates its own content during show().
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_upload_pic);
        TextView case_photo = window.findViewById(R.id.case_photo);
        TextView open_album = window.findViewById(R.id.open_album);
        TextView dis_btn = window.findViewById(R.id.dis_btn);
        open_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                openAlbum();
            }
        });
        case_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                goTakePhoto();
            }
        });
        dis_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * One request path serves both camera and location: a granted list that contains CAMERA opens
     * the chooser, and any other grant starts location. On denial it toasts, and if the denial is
     * permanent it offers the system settings.
     */
    private void requestPermission(String... permissions) {
        AndPermission.with(this).runtime().permission(
                permissions
        ).rationale(new RuntimeRationale()).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (permissions.contains(Permission.CAMERA)) {
                    alertCAMERA();
                } else {
                    InitLocation();
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                toast(R.string.failure);
                // 权限被永久拒绝时提示去设置页开启。
                if (AndPermission.hasAlwaysDeniedPermission(OrderAddActivity.this, permissions)) {
                    showSettingDialog(OrderAddActivity.this, permissions);
                }
            }
        }).start();
    }
    /**
     * Joins the readable names of the denied permissions with newlines into the message; the
     * dialog cannot be dismissed by back or outside taps, and its cancel button does nothing.
     */
    public void showSettingDialog(Context context, final List<String> permissions) {
        final List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", permissionNames));

        new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.title_dialog).setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Open the permission settings.
     */
    private void setPermission() {
        // Opens the app's permission settings; on return it only shows a toast and does not
        // request the permission again.
        AndPermission.with(this).runtime().setting().onComeback(new Setting.Action() {
            @Override
            public void onAction() {
                Toast.makeText(OrderAddActivity.this, R.string.message_setting_comeback, Toast.LENGTH_SHORT).show();
            }
        }).start();
    }
    /**
     * Toast message.
     */
    protected void toast(@StringRes int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * 初始化定位sdk
     */
    private void InitLocation(){
        // Runs in continuous mode with a 2-second interval; onLocationChanged stops the client
        // after the first fix without an error code. The listener and options are set before
        // startLocation so the first callback is delivered.
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Builds a single-shot, address-returning option set; InitLocation builds its own option
        // object instead of this one.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置不优先使用gps
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // Static setter, so the HTTP protocol applies to every location client in the process, not
        // just mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(false); //设置不使用缓存定位

        return mOption;
    }

    /**
     * Opens a date picker preset to today; the choice arrives in mdateListener.
     */
    private void showCalendar(){
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(OrderAddActivity.this,mdateListener,year,month,day);
        dialog.show();
    }
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so 2 is shown as 3; day and month are not zero-padded.
            time = year+"/"+(monthOfYear+1)+"/"+dayOfMonth;
            timeTv.setText(time);
        }
    };
    /**
     * Opens a 24-hour picker at the given calendar's hour and minute; the result is appended to
     * time, so it is meant to follow a date choice.
     */
    public void showTimePickerDialog(Activity activity, Calendar calendar) {
        new TimePickerDialog(activity, mtimeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }
    private TimePickerDialog.OnTimeSetListener mtimeListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Minutes are not padded, so 9:05 becomes " 9:5".
            time += " "+hourOfDay+":" +minute;
            timeTv.setText(time);
        }
    };

    /**
     * Lets any app that returns images supply one; the result is handled under CHOOSE_PHOTO.
     */
    private void openAlbum(){
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent,CHOOSE_PHOTO);
    }
    private void goTakePhoto(){
        // The current millisecond time names the file in the external cache; an existing file with
        // that name is deleted and recreated empty.
        final long mTimeStamp = System.currentTimeMillis();
        // 创建File对象，用于存放拍照内容
        outputImage = new File(getExternalCacheDir(), String.valueOf(mTimeStamp) + ".jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 将File对象转换为Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, "com.jalralix.huiyoudan.fileprovider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to the file, which is why the result
        // intent's data is not read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }
    long mTimeStamp;
    /**
     * Creates the crop target in the cache, named from the mTimeStamp field, and launches the crop
     * activity only if the file was created. return-data false plus EXTRA_OUTPUT asks for the
     * result to be written to that file rather than returned as a bitmap; CODE_CROP then uploads
     * it.
     */
    private void startPhotoCrop(Uri uri) {

        Log.d("START", "startPhotoCrop: START");
        tmpOutputImage = new File(getExternalCacheDir(), String.valueOf(mTimeStamp) + ".jpg");

        try {
            if (tmpOutputImage.exists()) {
                tmpOutputImage.delete();
            }
            if(tmpOutputImage.createNewFile()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tmpImagePhotoUrl = FileProvider.getUriForFile(this, "com.jalralix.huiyoudan.fileprovider", tmpOutputImage);
                } else {
                    tmpImagePhotoUrl = Uri.fromFile(tmpOutputImage);
                }
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("return-data", false);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImagePhotoUrl);

                startActivityForResult(intent, CODE_CROP);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads the DATA column of the first matching row; returns null when the query gives no cursor
     * or no rows, and always closes the cursor it got.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Document ids here have the form "type:id", so "image:42" yields the selection
                // "_id=42"; an id without a colon would throw ArrayIndexOutOfBoundsException.
                String id = docId.split(":")[1]; // 解析出数字格式id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && TextUtils.isDigitsOnly(docId)) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        localFilePath = imagePath;
        // 裁剪选中的图片
        startPhotoCrop(uri);
    }

    /**
     * Polls every 100 ms until the file has a nonzero length or 20000 ms have passed, so at most
     * 200 passes; it returns false on timeout. Interrupts during sleep are ignored, and each pass
     * is logged, including the one that succeeds.
     */
    private static boolean isFileReallyAvailable(File file) {
        long elapsed[] = new long[2];
        //Elapsed wait time in ms
        elapsed[0] = 0;
        boolean sucess = false;
        do{
            try{
                Thread.sleep(100);}
            catch(Exception e){}
            //The file is available once it is not empty
            if(file.length() > 0)
                sucess = true;
            elapsed[0] = elapsed[0] + 100;
            Log.v("FILE", "The file " + file.getName() + " is still not valid after " + elapsed[0] + " ms");
        }while(!sucess && elapsed[0] < 20000);
        return sucess;
    }

    /**
     * Builds the UpYun form-upload parameters (bucket, save-key template, file length and MD5,
     * return URL, and a thumbnail task) and starts the upload. The completion callback turns the
     * returned path into a CDN URL for the slot in clickPic. It is called from the crop result and
     * from the go_upyun button.
     */
    private void upYunImage(File file) {
        // The braced placeholders are expanded by the storage service into a date folder and a
        // random name that keeps the file's suffix.
        savePath = "/uploads/{year}{mon}{day}/{random32}{.suffix}";
        Log.d("imageUri", String.valueOf(imageUri));
        Map<String, Object> paramsMap = new HashMap<>();
        //上传空间名
        paramsMap.put("bucket", "your-bucket");
        //保存路径
        paramsMap.put("save-key", savePath);
        //文件长度及md5校验
        paramsMap.put("content-length", file.length());
        // Length and MD5 are computed from the same file that is uploaded, so the file must not
        // change between here and the upload.
        paramsMap.put("content-md5", UpYunUtils.md5Hex(file));
        //可选参数
        paramsMap.put("return-url", "httpbin.org/post");
        //缩略图处理
        JSONArray apps = new JSONArray();
        // Describes a thumbnail task (unsharp, quality 80, JPEG output) that the service runs on
        // the uploaded file and reports to notify_url.
        JSONObject thumb = new JSONObject();
        try {
            thumb.put("name", "thumb");
            thumb.put("x-gmkerl-thumb", "/unsharp/true/quality/80/format/jpg");
            thumb.put("notify_url", "http://httpbin.org/post");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apps.put(thumb);
        paramsMap.put("apps", apps);
        //上传进度回调
        UpProgressListener upProgressListener = new UpProgressListener() {
            @Override
            public void onRequestProgress(long current, long total) {
                // Integer percentage: 512 of 2048 bytes logs "25%".
                Log.e("onRequestProgress", 100 * current / total + "%");
                Log.e("onRequestProgress", current + "::" + total);
            }
        };
        //结束回调
        UpCompleteListener upCompleteListener = new UpCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String result) {
                Log.e("onComplete", isSuccess + ":" + result);
                String mDomainName = "http://cdn.example";
                String finalUrl = mDomainName;
                try {
                    JSONObject json = new JSONObject(result);
                    String url = json.getString("url");
                    finalUrl = mDomainName + url;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Log.e("URL", isSuccess + "URL:" + finalUrl);
                // Uses the slot tapped most recently; clickPic 0 updates no slot.
                switch (clickPic){
                    case 1:
                        pic1Val = finalUrl;
                        pic1.setImageURI(Uri.parse(pic1Val));
                        break;
                    case 2:
                        pic2Val = finalUrl;
                        pic2.setImageURI(Uri.parse(pic2Val));
                        break;
                    case 3:
                        pic3Val = finalUrl;
                        pic3.setImageURI(Uri.parse(pic3Val));
                        break;
                }
            }
        };
        UploadEngine.getInstance().formUpload(file,paramsMap,"your-bucket",UpYunUtils.md5("YOUR_FORM_SECRET"),upCompleteListener,upProgressListener);
    }

    /**
     * A non-empty changed field recomputes the total, and clearing either field resets it to "0".
     */
    private TextWatcher jisuanWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length()>0){
            jisuan();
        }else{
            clear();
        }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * 计算
     */
    private void jisuan(){
        String amountStr = amountEt.getText().toString();
        String gongshiStr = manhourEt.getText().toString();
        if(TextUtils.isEmpty(amountStr) || TextUtils.isEmpty(gongshiStr)){
            sumAmountTv.setText("0");
            return;
        }
        BigDecimal manhourDecimal;
        BigDecimal amountDecimal;
        try {
            manhourDecimal = new BigDecimal(gongshiStr);
            amountDecimal = new BigDecimal(amountStr);
        } catch (NumberFormatException e) {
            sumAmountTv.setText("0");
            return;
        }

        int amountCompint = amountDecimal.compareTo(BigDecimal.ZERO);
        int manhourCompint = manhourDecimal.compareTo(BigDecimal.ZERO);
        if( manhourCompint > 0 && amountCompint > 0){
            // A local variable that shadows the amount field; the field is not changed.
            BigDecimal amount = amountDecimal.multiply(manhourDecimal).setScale(2,BigDecimal.ROUND_HALF_UP);
            sumAmountTv.setText(amount.toString());
        }else{
            sumAmountTv.setText("0");
        }
    }

    /**
     * 清除
     */
    private void clear(){
        sumAmountTv.setText("0");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode){
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // 将拍摄的照片显示在所选的位置
                    (clickPic == 2 ? pic2 : clickPic == 3 ? pic3 : pic1).setImageURI(imageUri);
                }
                break;
            case CHOOSE_PHOTO:
                if(resultCode == RESULT_OK){
                    // 判断手机系统版本号
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // 4.4及以上系统使用这个方法处理图片
                        if (data != null) {
                            handleImageOnKitKat(data);
                        }
                    } else {
                        // 4.4以下系统使用这个方法处理图片
                        if (data != null) {
                            Uri uri = data.getData();
                            localFilePath = getImagePath(uri,null);
                            startPhotoCrop(uri);
                        }
                    }
                }
                break;
            case CODE_CROP:
                if (resultCode == RESULT_OK) {
                    // Uploads the cropped file the crop activity wrote to tmpOutputImage.
                    upYunImage(tmpOutputImage);
                }

                break;
            case SELECT_MAP:
                // The map picker signals success with result code 1 and latitude, longitude and
                // address extras; any other code leaves the current values.
                if (resultCode != 1) break;
                latitudeVal = data.getStringExtra("latitude");
                longitudeVal = data.getStringExtra("longitude");
                addressVal = data.getStringExtra("address");
                addressTv.setText(addressVal);
                break;
            case PAY:
                // The payment screen reports with result code 2 and a data_return extra; only
                // "SUCCESS" closes the form, and other values leave it open for another try.
                if (resultCode != 2) break;
                String payResult = data.getStringExtra("data_return");
                if(payResult.equals("SUCCESS")){
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Entry point for callers; cid must be a numeric string because onCreate parses it.
     */
    public static void actionStart(Context context,String cid,String type,String navTitle) {
        Intent intent = new Intent(context, OrderAddActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("type", type);
        intent.putExtra("navtitle", navTitle);
        context.startActivity(intent);
    }
    /**
     * Takes a snapshot of the field values at tap time into locals that getParams captures. The
     * vehicle, origin and destination fields and the picture URLs are read only when Volley builds
     * the request body. The progress dialog can be cancelled by the user, which only hides it; the
     * request keeps running.
     */
    private void goAdd(){
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("订单");
        progressDialog.setMessage("正在生成订单...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        String user_id = String.valueOf(user.getId());
        String category_id = cid;
        String title = titleEt.getText().toString();
        String manhour = manhourEt.getText().toString();
        String amount = amountEt.getText().toString();
        String job_content = jobContentEt.getText().toString();
        String require = requireEt.getText().toString();
        String username = usernameEt.getText().toString();
        String telphone = telphoneEt.getText().toString();

        // The address comes from the label, which the location fix or the map picker sets;
        // addressVal is not sent.
        String address = addressTv.getText().toString();
        String address_info = addressInfoTv.getText().toString();
        String longitude =  longitudeVal;
        String latitude =  latitudeVal;
        // The label's current text, so with no date chosen it sends whatever the label shows by
        // default.
        String time = timeTv.getText().toString();
        String renshu = renshuEt.getText().toString();
        // A new queue is created for each submission, replacing the one made in onCreate.
        mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/api/orders", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // success opens payment with the server's order number and total,
                    // need_renzheng opens identity verification, and anything else toasts the
                    // server's "con" message. A missing field throws JSONException, and the catch
                    // only closes the dialog.
                    String state = jsonObject.getString("state");
                    if(state.equals("success")){
                        String orderNO = jsonObject.getString("order_no");
                        double sumAmount= jsonObject.getDouble("sum_amount");
                        Intent intent = new Intent(OrderAddActivity.this,PayActivity.class);
                        intent.putExtra("orderNumber", orderNO);
                        intent.putExtra("totalPrice", sumAmount);
                        progressDialog.dismiss();
                        startActivityForResult(intent,PAY);
                    }else if(state.equals("need_renzheng")){
                        RenZhengActivity.actionStart(OrderAddActivity.this);
                    }else{
                        String con = jsonObject.optString("con");
                        Toast.makeText(OrderAddActivity.this,con,Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including timeouts and HTTP error codes, ends up here.
                progressDialog.dismiss();
                Toast.makeText(OrderAddActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> map = new HashMap<>();
                // Fixed client identifiers sent with every order.
                map.put("version", "0.9.0");
                map.put("os","android");
                map.put("user_id",user_id);
                map.put("category_id",category_id);
                map.put("title",title);
                map.put("manhour",manhour);
                map.put("amount",amount);
                map.put("job_content",job_content);
                map.put("require",require);
                map.put("username",username);
                map.put("telphone",telphone);
                map.put("address",address);
                map.put("address_info",address_info);
                map.put("longitude",longitude);
                map.put("latitude",latitude);
                map.put("time",time);
                map.put("renshu",renshu);
                // Qualified with OrderAddActivity.this because the local String named type is not
                // declared here.
                map.put("type",OrderAddActivity.this.type);
                map.put("cheliang",cheliangTypeEt.getText().toString());
                map.put("qishidi",qishidiEt.getText().toString());
                map.put("mudidi",mudidiEt.getText().toString());
                map.put("pic1",pic1Val);
                map.put("pic2",pic2Val);
                map.put("pic3",pic3Val);
                Log.d("MAP",map.toString());
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Only fixes with error code 0 are used, and the first one stops the client, so later
        // movement does not change the address. A fix that arrives after a map selection still
        // overwrites it.
        if(null != location && location.getErrorCode() == 0){
            nowLocation = location;
            mlocationClient.stopLocation();
            // setTextSize(float) takes scaled pixels, so this is 12sp.
            addressTv.setTextSize(12);
            addressTv.setTextColor(Color.BLUE);
            addressTv.setText(nowLocation.getAddress());
            latitudeVal = String.valueOf(nowLocation.getLatitude());
            longitudeVal = String.valueOf(nowLocation.getLongitude());
            addressVal = nowLocation.getAddress();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mlocationClient!=null){
            mlocationClient.onDestroy();
        }
    }
}
