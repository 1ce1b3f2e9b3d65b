/*
 * Builds the personal centre tab. It shows the login state, avatar, name, balance and notice dot,
 * and routes each menu row to its screen, going through LoginActivity first when no login value is
 * stored. It also lets the user pick and crop a background picture, and caches a download QR
 * image, both saved as files on external storage. onCreate prepares the image options and
 * preferences. onCreateView inflates the view once (initView finds views, registers the balance
 * receiver and loads cached images), then setUserInfo and initListener run. Results for request
 * code 3 and balance broadcasts refresh parts of the page, and the host activity can trigger a
 * full refresh through onMainUpdate.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.rrdd.activity.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PersonCentreFragment extends BaseFragment implements MainBottomTabPagerActivity.OnMainUpdateListener {
  /**
   * Kept after the first inflation so later onCreateView calls reuse the same view tree, and
   * initView with its receiver registration runs once per fragment instance.
   */
  private View rootView;
  private PublicUtils pu;
  private ImageLoader imageLoader;
  private DisplayImageOptions options;
  private RelativeLayout user_img_loginregistion;
  private RelativeLayout user_img_layout;
  private RelativeLayout gesturesLy;
  private TextView me_my_loginId;
  private ImageView user_img_picture_nologin;
  private ImageView slide_menu_top_head_img, user_img_picture_bg;
  private TextView user_img_name;
  private ScrollView me_scroll_img;

  private RelativeLayout sliding_my_course_layout;
  private RelativeLayout sliding_my_questions_layout;
  private RelativeLayout sliding_my_class_layout;
  private RelativeLayout sliding_my_posters_layout;
  private RelativeLayout sliding_my_gambit_layout;
  private RelativeLayout sliding_my_order_layout;
  private RelativeLayout sliding_my_collection_layout;
  private RelativeLayout sliding_my_exam_layout;
  private RelativeLayout sliding_my_practice_layout;
  private RelativeLayout sliding_my_notification_layout;
  private RelativeLayout sliding_my_feedback_layout;
  private RelativeLayout sliding_my_about_layout;
  private RelativeLayout sliding_my_set_layout;
  private RelativeLayout sliding_my_down_layout;
  private RelativeLayout sliding_twocode_layout;//要存放的分享二维码
  private TextView sliding_twocode_downloadTextView;
  private ImageView sliding_twocode_img;
  private ImageView user_img_bg;

  private ImageView leftImage;
  private ImageView leftImagenoti;

  private BitmapUtils bitmapUtils;
  private TextView user_balance_text;
  private RelativeLayout user_balance;

  private SharedPreferences sp;

  /**
   * Fixed file yunketang_bg.jpg under FILE_SAVEPATH. initView reads it, startPhotoCrop makes it
   * the crop output, and onActivityResult decodes it after the crop.
   */
  private File imgBgFile; //头像背景变换存放SD卡的图片
  /**
   * Points at the directory CODE_SAVEPATH, not the image itself; initView and downImage build the
   * image path inside it.
   */
  private File imgCodeFile;
  private static final String FILE_SAVEPATH = Constants.BG_PIC_URL;//头像背景存放的目录
  private static final String CODE_SAVEPATH = Constants.CODE_PIC_URL;//推广二维码携带的文件

  /**
   * Taken from the host in onAttach, and used only after a request-3 result with code 2, to send
   * empty message 0.
   */
  private Handler handler;
  /**
   * Registered in initView and unregistered in onDestroy. The null check there covers a fragment
   * destroyed before any view was created.
   */
  private MyBalance_BroadcastReciver myBalance_BroadcastReciver;

  @SuppressWarnings("deprecation")
  @SuppressLint("WorldWriteableFiles")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UILApplication.getInstance().addActivity(getActivity());
    pu = new PublicUtils(getActivity());
    // Avatar options: default_me_myimg is shown while loading, for an empty URI and on failure.
    // Corners are rounded with radius 200, the image is cached in memory and on disk, and RGB_565
    // uses two bytes per pixel instead of four.
    options =
        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_me_myimg)
            .showImageForEmptyUri(R.drawable.default_me_myimg)
            .showImageOnFail(R.drawable.default_me_myimg)
            .displayer(new RoundedBitmapDisplayer(200))
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    imageLoader = ImageLoader.getInstance();
    // This preferences file is used here only for the "isFirst" flag. setUserInfo reads it and the
    // guide overlay click clears it.
    sp =
        getActivity().getSharedPreferences("balanceStart", Context.MODE_WORLD_WRITEABLE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate and wire the views only once; a recreated view for the same fragment returns the
    // cached tree.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.person_centre_fragment, container, false);
      initView();
    }
    // Runs on every view creation so the login state is refreshed whenever the tab's view is
    // rebuilt. Setting the listeners again replaces the earlier ones.
    setUserInfo(true);
    initListener();

    // A view can have only one parent. A reused rootView may still hang on its old container, and
    // returning it attached would make the fragment manager throw IllegalStateException when
    // adding it.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    return rootView;
  }

  private void initView() {

    // 广播接收
    IntentFilter intentFilter = new IntentFilter();
    // Senders must use exactly this action and put the balance as a String extra named "myBalance"
    // for MyBalance_BroadcastReciver to show it.
    intentFilter.addAction("android.intent.action.RRDD_MY_BALANCE");
    myBalance_BroadcastReciver = new MyBalance_BroadcastReciver();
    getActivity().registerReceiver(myBalance_BroadcastReciver, intentFilter);

    ((TextView) rootView.findViewById(R.id.title)).setText("我的");
    leftImage = (ImageView) rootView.findViewById(R.id.leftImage);
    leftImagenoti = (ImageView) rootView.findViewById(R.id.leftImagenoti);
    leftImage.setImageResource(R.drawable.me_center_notif);
    me_scroll_img = (ScrollView) rootView.findViewById(R.id.me_scroll_img);
    user_img_loginregistion =
        (RelativeLayout) rootView.findViewById(R.id.user_img_loginregistion);
    me_my_loginId = (TextView) rootView.findViewById(R.id.me_my_loginId);
    user_img_picture_nologin =
        (ImageView) rootView.findViewById(R.id.user_img_picture_nologin);
    user_img_layout = (RelativeLayout) rootView.findViewById(R.id.user_img_layout);
    user_img_bg = (ImageView) rootView.findViewById(R.id.user_img_bg);
    user_img_picture_bg = (ImageView) rootView.findViewById(R.id.user_img_picture_bg);
    // Alpha 200 out of 255 makes the avatar frame's background partly transparent.
    user_img_picture_bg.getBackground().setAlpha(200);
    slide_menu_top_head_img =
        (ImageView) rootView.findViewById(R.id.user_img_picture);
    user_img_name = (TextView) rootView.findViewById(R.id.user_img_name);
    user_balance = (RelativeLayout) rootView.findViewById(R.id.user_balance);
    user_balance_text = (TextView) rootView.findViewById(R.id.user_balance_text);

    // 余额TextView的背景
    GradientDrawable myGrad =
        (GradientDrawable) user_balance_text.getBackground();
    myGrad.setStroke(1, getResources().getColor(R.color.white)); // 描边
    myGrad.setColor(getResources().getColor(R.color.black_transparent2)); // 填充颜色

    sliding_my_course_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_course_layout);
    sliding_my_questions_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_questions_layout);
    sliding_my_class_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_class_layout);
    sliding_my_posters_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_posters_layout);
    sliding_my_gambit_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_gambit_layout);
    sliding_my_order_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_order_layout);
    sliding_my_exam_layout = (RelativeLayout) rootView.findViewById(R.id.sliding_my_exam_layout);
    sliding_my_practice_layout = (RelativeLayout) rootView.findViewById(R.id.sliding_my_practice_layout);
    sliding_my_collection_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_collection_layout);
    sliding_my_notification_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_notification_layout);
    sliding_my_feedback_layout =
        (RelativeLayout) rootView.findViewById(R.id.sliding_my_feedback_layout);
    sliding_my_about_layout = (RelativeLayout) rootView.findViewById(R.id.sliding_my_about_layout);
    sliding_my_down_layout = (RelativeLayout) rootView.findViewById(R.id.sliding_my_down_layout);
    sliding_my_set_layout = (RelativeLayout) rootView.findViewById(R.id.sliding_my_set_layout);
    sliding_twocode_layout = (RelativeLayout) rootView.findViewById(R.id.sliding_twocode_layout);
    sliding_twocode_img = (ImageView) rootView.findViewById(R.id.sliding_twocode_img);
    sliding_twocode_downloadTextView =
        (TextView) rootView.findViewById(R.id.sliding_twocode_downloadTextView);
    sliding_twocode_downloadTextView.setText("当前版本号："
        + PublicUtils.getVersion(getActivity()));

    gesturesLy = (RelativeLayout) rootView.findViewById(R.id.gesturesLy);
    imgBgFile = new File(FILE_SAVEPATH, "yunketang_bg.jpg");

    // The saved background is shown only when the flag is set and the file still exists; otherwise
    // the layout's default image stays.
    if (pu.getIsUserBg()) {// 存在更换个人中心头像背景的标志

      if (imgBgFile.exists()) {
        // 读取SD卡上保存的头像背景图
        Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(imgBgFile).getPath());
        user_img_bg.setImageBitmap(bitmap);
      }
    }

    // The cached QR image is used only when both the directory and the file exist; otherwise
    // downImage fetches it and writes the cache. Example: on first launch there is no directory,
    // so downImage runs, onLoadCompleted creates the directory and saves the file, and the next
    // initView decodes it from disk.
    imgCodeFile = new File(CODE_SAVEPATH);
    if (imgCodeFile.exists()) {
      //获取本地的二维码图片
      File file = new File(CODE_SAVEPATH, "yunketang_code.jpg");
      if (file.exists()) {
        Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(file).getPath());
        sliding_twocode_img.setImageBitmap(bitmap);
      } else {
        downImage();
      }
    } else {
      downImage();
    }
  }


  private void initListener() {
    // The guide overlay hides itself on click, reveals the balance and stores isFirst=false with a
    // synchronous commit, so later setUserInfo calls keep the overlay hidden.
    gesturesLy.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        gesturesLy.setVisibility(View.GONE);
        user_balance.setVisibility(View.VISIBLE);
        sp.edit().putBoolean("isFirst", false).commit();
      }
    });

    // The login entries use request code 3, so the result codes 1, 2 and 3 handled in
    // onActivityResult can refresh this page after login.
    me_my_loginId.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("from", "mainActivity");
        startActivityForResult(intent, 3);
      }
    });

    user_img_picture_nologin.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("from", "mainActivity");
        startActivityForResult(intent, 3);
      }
    });

    // The avatar opens login when the stored login value is empty, and the user info screen
    // otherwise; both use request code 3.
    slide_menu_top_head_img.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "mainActivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), User_Info_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });
    // 进入我的余额界面
    user_balance.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), My_Balance_Activity.class);
        intent.putExtra("from", "PersonCentre");
        startActivityForResult(intent, 3);
      }
    });
    // 进入消息中心界面
    leftImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(getActivity(), My_MessageInfo_Activity.class);
        startActivityForResult(intent, 3);
      }
    });

    // Tapping the background opens the choice dialog that leads to picking and cropping a new
    // background.
    user_img_bg.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialog();
      }
    });

    sliding_my_course_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {

        // The event is recorded before the login check, so taps by logged-out users are counted
        // too.
        StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的课程",
            1);
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "my_course_activity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Course_Activity.class);
          startActivityForResult(intent, 3);
        }

      }
    });

    sliding_my_questions_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的问答",
            1);
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "my_question_activity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Question_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    sliding_my_class_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的班级",
            1);
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "myclassAcitvity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Class_Activity.class);
          startActivityForResult(intent, 3);
        }
      }

    });

    sliding_my_posters_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "mypostersactivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Posters_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // When logged in, this passes empty userId and userName with from "MainFragment". It is
    // started with startActivity, so no result returns here.
    sliding_my_gambit_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "mysendgambitactivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent =
              new Intent(getActivity(), My_SendGambit_Activity.class);
          intent.putExtra("userId", "");
          intent.putExtra("userName", "");
          intent.putExtra("from", "MainFragment");
          startActivity(intent);
        }
      }
    });

    // For orders, exams, practice, collection, notifications and downloads, only the login path
    // uses startActivityForResult; the logged-in screens are plain starts with no result.
    sliding_my_order_layout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "myorderactivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Order_Activity.class);
          startActivity(intent);
        }
      }
    });

    sliding_my_exam_layout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "myExamActivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Exam_Activity.class);
          startActivity(intent);
        }
      }
    });

    sliding_my_practice_layout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "myHomeWorkActivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_HomeWork_Activity.class);
          startActivity(intent);
        }
      }
    });

    sliding_my_collection_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "mysendcollectionactivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent =
              new Intent(getActivity(), My_Collection_Activity.class);
          startActivity(intent);
        }
      }
    });

    sliding_my_notification_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "alreadysendnotificationactivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent =
              new Intent(getActivity(), AlreadySendNotificationActivity.class);
          startActivity(intent);
        }
      }
    });

    // Feedback and About need no login check.
    sliding_my_feedback_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(),
            SuggestActivity.class);
        startActivity(intent);
      }
    });

    sliding_my_about_layout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), AboutusActivity.class);
        startActivity(intent);
      }
    });

    sliding_my_down_layout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        StatService.onEvent(getActivity().getApplicationContext(),
            "MeCenterAction", "下载中心", 1);
        if (TextUtils.isEmpty(pu.getIsLogin())) {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "downloadManagerActvity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), Download_Centre_Activity.class);
          startActivity(intent);
        }
      }
    });

    // Settings is started for result with code 3, so its result codes go through the same refresh
    // branches in onActivityResult.
    sliding_my_set_layout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        StatService.onEvent(getActivity().getApplicationContext(),
            "MeCenterAction", "设置", 1);
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivityForResult(intent, 3);
      }
    });
  }

  /**
   * Left empty; this page loads its data in onCreateView and initView instead.
   */
  @Override
  protected void lazyLoad() {

  }

  /**
   * 下载二维码图片到本地
   */
  private void downImage() {
    // A new BitmapUtils is built on each call, with memory caching and RGB_565 decoding, and then
    // loads the QR image straight into sliding_twocode_img.
    bitmapUtils = new BitmapUtils(getActivity());
    bitmapUtils.configMemoryCacheEnabled(true);
    bitmapUtils.configDefaultCacheExpiry(1015808L);
    bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    bitmapUtils.display(sliding_twocode_img,
        "http://qrcode.example/Home/Mobile/downloadQrcodeAction/code/edusoho",
        new BitmapLoadCallBack<View>() {
          @Override
          public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                      BitmapDisplayConfig config, BitmapLoadFrom from) {
            // The QR area becomes visible only after a successful load. onLoadFailed hides it
            // instead.
            sliding_twocode_layout.setVisibility(View.VISIBLE);

            try {
              sliding_twocode_img.setImageBitmap(bitmap);
              // Creates the CODE_SAVEPATH directory before writing the file. Any exception while
              // writing is caught and printed, and the image stays displayed.
              if (!imgCodeFile.exists()) {
                imgCodeFile.mkdirs();
              }
              BufferedOutputStream out =
                  new BufferedOutputStream(new FileOutputStream(new File(CODE_SAVEPATH,
                      "yunketang_code.jpg")));
              bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
              out.flush();
              out.close();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onLoadFailed(View container, String uri, Drawable drawable) {
            sliding_twocode_layout.setVisibility(View.GONE);

          }
        });
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a MainBottomTabPagerActivity; any other activity makes this cast throw
    // ClassCastException during attach.
    MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity) activity;
    handler = mActivity.getHandler();
  }

  /**
   * Switches the header between the logged-out layout (login prompt, no notices or balance) and
   * the logged-in layout (name, balance, notice dot). An empty login value means logged out. Every
   * shown caller passes true for flagNoti.
   */
  private void setUserInfo(boolean flagNoti) {
    if (TextUtils.isEmpty(pu.getIsLogin())) {
      // The avatar is loaded in both branches, so a logged-out user still sees whatever image URL
      // is stored, or the placeholder from options.
      imageLoader.displayImage(pu.getUface(), slide_menu_top_head_img, options);

      user_img_loginregistion.setVisibility(View.VISIBLE);
      user_img_layout.setVisibility(View.GONE);

      /** 其他界面 ***/
      leftImage.setVisibility(View.GONE);
      leftImagenoti.setVisibility(View.GONE);
      // INVISIBLE rather than GONE keeps the balance area's space in the layout.
      user_balance.setVisibility(View.INVISIBLE);

    } else {

      /** 其他界面 **/
      leftImage.setVisibility(View.VISIBLE);
      leftImagenoti.setVisibility(View.VISIBLE);

      imageLoader.displayImage(pu.getUface(), slide_menu_top_head_img, options);

      user_img_loginregistion.setVisibility(View.GONE);
      user_img_layout.setVisibility(View.VISIBLE);

      user_img_name.setText(pu.getUname());

      // isFirst defaults to true when the key is absent, so the guide overlay shows on every
      // refresh until the user taps it once.
      if (sp.getBoolean("isFirst", true)) {
        user_balance.setVisibility(View.INVISIBLE);
        gesturesLy.setVisibility(View.VISIBLE);
      } else {
        user_balance.setVisibility(View.VISIBLE);
      }

      // Empty, "null" and "0" balances all show a fixed 0.00. Example: a stored value of "12.5"
      // gives "余额 ¥ 12.5", while "0" gives "余额 ¥ 0.00".
      if (!TextUtils.isEmpty(pu.getBalance()) && !pu.getBalance().equals("null")
          && !pu.getBalance().equals("0")) {
        user_balance_text.setText("余额 ¥ " + pu.getBalance());
      } else {
        user_balance_text.setText("余额 ¥ 0.00");
      }

      judgeMessageNum(flagNoti);
    }
  }

  /**
   * Shows the notice dot when the notice count is not "0" or getMailNum() returns true. Example: a
   * count of "0" with getMailNum() false hides the dot, and a count of "2" shows it. With flagNoti
   * false, nothing changes.
   */
  private void judgeMessageNum(boolean flagNoti) {
    if (flagNoti) {
      if (pu.getNoticeNum().equals("0")) {
        if (!pu.getMailNum()) {
          leftImagenoti.setVisibility(View.GONE);
        } else {
          leftImagenoti.setVisibility(View.VISIBLE);
        }
      } else {
        leftImagenoti.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * The array index matches the item passed to the dialog listener: 0 picks an image, 1 cancels.
   */
  private String[] items = new String[]{"选择图片", "取消"};

  /**
   * 设置个人主题背景的对话框，选择前先检查SD卡是否可用
   */
  private void showDialog() {

    new AlertDialog.Builder(getActivity())
        .setTitle("设置个人主题背景").setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        // Storage is checked before either choice is handled, so when storage is not mounted even
        // Cancel shows the toast. The background directory is created here, before picking starts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          File savedir = new File(FILE_SAVEPATH);
          if (!savedir.exists()) {
            savedir.mkdirs();
          }
          if (item == 0) {
            startActionPickCrop();
          }
          if (item == 1) {
            dialog.dismiss();
          }
        } else {
          PublicUtils.showToast(getActivity().getApplicationContext(),
              "无法保存上传的头像，请检查SD卡是否存在", Toast.LENGTH_SHORT);
        }
      }
    }).create().show();

  }

  /**
   * 有SD卡时从相册选择图片
   */
  private void startActionPickCrop() {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // Request code 1 sends the picked image URI back to onActivityResult, which passes it on to
      // startPhotoCrop.
      Intent intent = new Intent(Intent.ACTION_PICK, null);
      intent.setType("image/*");
      startActivityForResult(intent, 1);
    } else {
      Toast.makeText(getActivity(), "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * 调用系统裁剪功能
   *
   * @param uri
   */
  public void startPhotoCrop(Uri uri) {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

      // 如果FILE_SAVEPATH该路径不存在就创建一个路径
      File dir = new File(FILE_SAVEPATH);
      if (!dir.exists()) {
        dir.mkdirs();
      }

      // return-data false together with an "output" URI asks the cropper to write the result into
      // imgBgFile instead of returning pixels in the Intent. Request code 3 then leads to the
      // decode in onActivityResult.
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(uri, "image/*");

      // Reassigns the same path that initView uses, so the cropped image replaces the earlier
      // background file.
      imgBgFile = new File(dir, "yunketang_bg.jpg");

      intent.putExtra("crop", "true");
      intent.putExtra("scale", true);
      intent.putExtra("output", Uri.fromFile(imgBgFile));
      intent.putExtra("return-data", false);
      intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
      intent.putExtra("noFaceDetection", true); // no face detection
      startActivityForResult(intent, 3);
    } else {
      Toast.makeText(getActivity(), "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Null data means the picker returned nothing, and no crop is started.
    if (requestCode == 1) {
      if (data != null) {

        Uri selectedImage = data.getData();

        startPhotoCrop(selectedImage); // 裁剪方法
      }
    }

    // RESULT_OK is -1, so this branch never runs together with the custom result codes 1, 2 and 3
    // below. It decodes imgBgFile and records the background flag for the next initView.
    if (requestCode == 3 && resultCode == Activity.RESULT_OK) {// 裁剪完成
      Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(imgBgFile).getPath());
      user_img_bg.setImageBitmap(bitmap);
      pu.setIsUserBg(true);
    }

    // 处理登录之后的请求
    if (requestCode == 3 && resultCode == 1) {

      setUserInfo(true);

    } else if (requestCode == 3 && resultCode == 2) {

      // Result code 2 redraws the header and writes the balance with the same empty/"null"/"0"
      // rule, then tells the host through its handler with message 0.
      setUserInfo(true);

      if (!TextUtils.isEmpty(pu.getBalance()) && !pu.getBalance().equals("null")
          && !pu.getBalance().equals("0")) {
        user_balance_text.setText("余额 ¥ " + pu.getBalance());
      } else {
        user_balance_text.setText("余额 ¥ 0.00");
      }

      handler.sendEmptyMessage(0);

    } else if (requestCode == 3 && resultCode == 3) {
      // Result code 3 rechecks only the notice dot.
      judgeMessageNum(true);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (myBalance_BroadcastReciver != null) {
      getActivity().unregisterReceiver(myBalance_BroadcastReciver);
    }
  }

  /**
   * 广播接收者
   *
   */
  private class MyBalance_BroadcastReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // An empty balance shows 0.00 and is not stored. A non-empty one is shown as sent and
      // stored, so later setUserInfo calls show it. Example: "35.00" becomes "余额 ¥ 35.00", while a
      // sent "0" shows "余额 ¥ 0", because this path does not apply the "0" rule.
      if (intent.getAction().equals("android.intent.action.RRDD_MY_BALANCE")) {
        // The extra must be a String, or this cast throws ClassCastException.
        String balanceString = (String) intent.getExtras().get("myBalance");

        if (TextUtils.isEmpty(balanceString)) {
          user_balance_text.setText("余额 ¥ 0.00");
        } else {
          user_balance_text.setText("余额 ¥ " + balanceString);
          pu.setBalance(balanceString);
        }
      }
    }
  }

  @Override
  public void onResume() {
    // Page statistics are recorded in pairs: onResume here and onPause below, on the same
    // fragment.
    StatService.onResume(this);
    super.onResume();
  }

  @Override
  public void onPause() {
    StatService.onPause(this);
    super.onPause();
  }

  @Override
  public void onMainUpdate() {
    // Called by the host through OnMainUpdateListener to redraw the header from the values stored
    // in pu. The views must already exist, because setUserInfo uses them directly.
    setUserInfo(true);
  }
}
