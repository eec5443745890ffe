/*
 * Locks an app behind an offer wall. init reads an id and key from the "date" asset, initializes
 * DianJinPlatform with them and registers a listener that persists "isLocked" as false once points
 * are earned. onResume reloads the "hasTry" and "isLocked" flags from the "mma" preferences and,
 * while locked, shows one of two dialogs that offer the wall. init must run first, since every
 * other method uses the stored context.
 */
package com.app.shell.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Facade {

  /**
   * Created eagerly, but the public constructor still allows separate instances with their own
   * state.
   */
  private static Facade _singleton = new Facade();

  public static Facade getInstance() {
    return _singleton;
  }

  public Facade() {
  }

  private android.content.Context _Context;
  /**
   * Defaults kept when the asset can't be read; otherwise they are replaced by the second and
   * third ";"-separated fields of its first line.
   */
  String id = "0";
  String key = "YOUR_APP_KEY";
  final String prefs = "mma";

  public void init(android.content.Context content) {
    _Context = content;

    // 确认是否即将过期
    String param = null;
    try {
      AssetManager am = _Context.getResources().getAssets();
      BufferedReader br = new BufferedReader(new InputStreamReader(am
          .open("date")));
      param = br.readLine();
      br.close();
    } catch (IOException e1) {
      e1.printStackTrace();
    }

    boolean isHide = false;
    if (param != null) {
      String[] params = param.split(";");
      // Appending "235959" makes the first field parse, in yyyyMMddHHmmss form, as the last second
      // of that day.
      String pdate = params[0] + "235959";
      id = params[1];
      key = params[2];
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
      try {
        Date d = sdf.parse(pdate);
        Calendar cl = Calendar.getInstance();
        if (d.before(cl.getTime()))
          isHide = true;
      } catch (ParseException e) {
        e.printStackTrace();
        isHide = true;
      }
    }

    // 初始化积分墙
    int idVal;
    try{
      // A non-numeric id such as "abc" becomes 0 and also resets key, so the asset's key is never
      // paired with the fallback id.
      idVal=Integer.parseInt(id);
    }catch(NumberFormatException e){
      e.printStackTrace();
      idVal = 0;
      key="YOUR_APP_KEY";
    }
    DianJinPlatform.initialize(_Context, idVal, key);
    DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {
      public void onAppActivatedResponse(int statusCode, Float pointEarned) {
        switch (statusCode) {
        // 应用激活请求成功
        case 7:
          // Only a positive award unlocks; the flag is written to preferences and also mirrored in
          // the field, so this session sees it without rereading.
          if (pointEarned>0){
            Toast.makeText(_Context, "应用解锁成功", Toast.LENGTH_SHORT).show();
            SharedPreferences sp = _Context.getSharedPreferences(prefs,
                Activity.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("isLocked", false);
            e.commit();
            isLocked = false;
          }

          break;
        case 8:
          Toast.makeText(_Context, "无法奖励M币", Toast.LENGTH_SHORT).show();
          break;
        // Status 8 and every other code show the same "unable to award M coins" message.
        default:
          Toast.makeText(_Context, "无法奖励M币", Toast.LENGTH_SHORT).show();
          break;
        }
      }
    });
  }

  /**
   * In-memory copies of the persisted flags; their initial values act as defaults when a key is
   * missing from preferences.
   */
  boolean hasTry = false;
  boolean isLocked = true;

  /**
   * Shown after the trial is used; declining finishes the Activity, so _Context must be an
   * Activity or the cast throws ClassCastException.
   */
  void showMsg() {
    AlertDialog.Builder builder = new AlertDialog.Builder(_Context);
    builder
        .setTitle("提示")
        .setMessage("您当前的M币为：0，如果想永久免费使用，需要获取 50 M币")
        .setPositiveButton("现在获取", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            DianJinPlatform.showOfferWall(_Context,
                DianJinPlatform.Oriention.SENSOR);
          }
        }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            ((Activity) _Context).finish();
          }
        });

    builder.create().show();
  }

  void sample() {
    AlertDialog.Builder builder = new AlertDialog.Builder(_Context);
    builder
        .setTitle("提示")
        .setMessage("您当前的M币为：0，如果想永久免费使用，需要获取 50 M币")
        .setPositiveButton("现在获取", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            DianJinPlatform.showOfferWall(_Context,
                DianJinPlatform.Oriention.SENSOR);
          }
        }).setNegativeButton("体验一下", new DialogInterface.OnClickListener() {
          // Recording the trial makes the next locked onResume show showMsg instead of this
          // dialog.
          public void onClick(DialogInterface dialog, int which) {
            SharedPreferences sp = _Context.getSharedPreferences(prefs,
                Activity.MODE_PRIVATE);
            hasTry = sp.getBoolean("hasTry", hasTry);
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("hasTry", true);
            e.commit();
            hasTry = true;
          }
        });

    builder.create().show();
  }

  public void onResume() {
    SharedPreferences sp = _Context.getSharedPreferences(prefs,
        Activity.MODE_PRIVATE);
    hasTry = sp.getBoolean("hasTry", hasTry);
    isLocked = sp.getBoolean("isLocked", isLocked);
    // Nothing is shown once unlocked; otherwise every resume shows a dialog again.
    if (isLocked) {
      if (hasTry)
        showMsg();
      else
        sample();
    }
  }

  public void release() {
    DianJinPlatform.destroy();

    // After this, onResume would throw NullPointerException until init runs again.
    _Context = null;
  }

}
