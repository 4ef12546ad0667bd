/*
 * Acts as the process-wide Application. onCreate fills static fields that other classes read,
 * scans non-system apps that have a launcher entry into infos and infosMove, starts myJFService,
 * and registers a package receiver that keeps infos in step with installs and removals. The static
 * lookups (getApkMsg, getApkMsg2, getApkMsg3, isApkInstall, getPackNameByUrl) search infos.
 * getSdApk, addSdApk, delSdApk and getSdPath manage sdApk, a list of APK archives read through
 * getApkFileInfo. The share helpers build ShareSDK parameters, so ShareSDK.initSDK in onCreate has
 * to run before them, and quit stops the SDK again.
 */
package com.beltevex.qiangqiangle;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;

import com.ZMAD.conne.AdManager;
import com.ZMAD.iclick.ShowView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class typeshare  extends Application{
	public static  WebView loginBackWebView;
	public static Handler jFServiceHandler;
	public static Notification notif;
	public static NotificationManager manager;
	public static Context mainContext;
	public static Boolean boToprun=true;
    public static String  myBaseImgPath;
	/**
	 * Non-system apps that have a launcher activity, in display-name order after queryinfo;
	 * rebuilt by queryinfo and edited by BootReceiver through addInfoByPackName and delApkItem.
	 */
	public static List<AppInfo> infos = new ArrayList<AppInfo>();
	/**
	 * Entries of infos whose installLocation is 0 (PackageInfo.INSTALL_LOCATION_AUTO) and which
	 * lack FLAG_EXTERNAL_STORAGE; filled in the same pass as infos.
	 */
	public static List<AppInfo> infosMove = new ArrayList<AppInfo>();
	/**
	 * APK archives found on storage, filled by getSdApk and addSdApk; getSdApk skips an archive
	 * whose getName() is already present here.
	 */
	public static List<AppInfo> sdApk = new ArrayList<AppInfo>();
	public static List<Map<String, Object>> maplistfire=new ArrayList<Map<String, Object>>();
	public static String mainUrl="";
	public static String mainUrl2="";   
	public static String mainPath="";
	public static String myHomePath,myAppFilePath,myAppPath;
	public static String  myDevId;
	/**
	 * menuUrl1 gains a tuiguangid and yjid query in onCreate, so a value read before onCreate has
	 * run lacks those parameters.
	 */
	public static String myImgPath="",menuUrl1="http://m.portal.example/qiangdui/"
			,menuUrl2="http://m.portal.example/zhuanbi/anzhuo/"
			,menuUrl3="http://m.portal.example/shaitu/"
			,menuUrl4="http://m.portal.example/user/"
			,menuUrl5="http://m.portal.example/fanli/";
	public static int versionCode=0;
	public static String myBackUrl="http://m.shop.example/app/wall/mywall/";
	public static String myTgId="";
	public static boolean isWPopen=false;
	
	public static WebView wv1,wv2,wv3,wv4;
   
	public static String myUserId="";
	public static List<ProgressBar> listPb=new ArrayList<ProgressBar>(); 
	public static List<TextView> listdowntxt=new ArrayList<TextView>(); 
	public static List<ProgressBar> listPb2=new ArrayList<ProgressBar>(); 
	
 
	public static Context cont ;
	public static ShowView sv;
	public static QQLogin qLogin;
	public static int chi;
	public static List<Map<String, Object>> mySNList=new ArrayList<Map<String, Object>>();
 
	 
	/**
	 * WeakReference values let the garbage collector reclaim a bitmap while its key stays in the
	 * map, so a lookup can return a cleared reference whose get() is null.
	 */
	public static Map<String, WeakReference<Bitmap>> imageCache = new HashMap<String, WeakReference<Bitmap>>();  

   /**
    * These lists stay null until onCreate gives each one an empty ArrayList; getDownIdxByList
    * reads downList and relies on that.
    */
   public static List<Map<String, Object>> proList;
   public static List<Map<String, Object>> backList;
   public static List<Map<String, Object>> caseList;
   public static List<Map<String, Object>> gameListHot;
   public static List<Map<String, Object>> newsList1;
   public static List<Map<String, Object>>	 packsList1;
   public static List<Map<String, Object>>	 downList;
   public static List<Map<String, Object>>	 gameDocBaoList;
   public static List<Map<String, Object>>	 gameList;
   public static List<Map<String, Object>>	 searchGridList1;
   
   
   public static boolean bononet=false;
   public static AdManager  zmad=null;
   public static EamChk myChk;
   public static boolean boRoot=false;
   public static LinkedList<Activity> sAllActivitys=new LinkedList<Activity>();
   
   public static void jfInit(Context mContext){
   }
   
   @Override
   public void onCreate(){
   	super.onCreate();
   	
    cont=getApplicationContext();
    manager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    
   
    boRoot=shareclass.isRoot();
    versionCode=shareclass.getVersionCode(cont);
    loginBackWebView=null;
    gameListHot=new ArrayList<Map<String, Object>>();
    packsList1=new ArrayList<Map<String, Object>>();
    downList=new ArrayList<Map<String, Object>>();
    gameDocBaoList=new ArrayList<Map<String, Object>>();
    gameList=new ArrayList<Map<String, Object>>();
    newsList1=new ArrayList<Map<String, Object>>();
    searchGridList1=new ArrayList<Map<String, Object>>();
    mySNList=new ArrayList<Map<String, Object>>();
    proList=new ArrayList<Map<String, Object>>();
    caseList=new ArrayList<Map<String, Object>>();
    backList=new ArrayList<Map<String, Object>>();
   
   
    myDevId=shareclass.getDeviceId(cont);
    myTgId=shareclass.chkTGID(cont);
    // Appends on every onCreate; with a tg id of 7 and a device id of abc, menuUrl1 becomes the
    // base URL followed by ?tuiguangid=7&yjid=abc.
    menuUrl1+="?tuiguangid="+myTgId+"&yjid="+myDevId;
    
    startService(new Intent(getApplicationContext(), myJFService.class));
    
  
    Log.e("TemppjActivity", "cont.getCacheDir() = " + cont.getCacheDir());
    Log.e("TemppjActivity", "cont.getDatabasePath temp) = "+ cont.getDatabasePath("temp")); 
    Log.e("TemppjActivity", "cont.getFilesDir() = " +cont.getFilesDir());  
   
     
    // The trailing slash lets callers append a file name directly.
    myAppFilePath=cont.getFilesDir().toString()+"/";
    myAppPath=Environment.getExternalStorageDirectory().getPath()+ "/qiangqiangle/app/";
    shareclass.createDir(myAppPath);
    queryinfo();
    registerIntentReceivers();
    
    ShareSDK.initSDK(cont);
   }
   
   /**
    * Counterpart of ShareSDK.initSDK in onCreate, using the application context kept in cont.
    */
   public static void quit(){
	      ShareSDK.stopSDK(cont);
	      
   }
   /**
    * One ShareParams object carries every field, and type then picks the target. "wx" uses share
    * type 1 with an error-logging listener. "pyq" swaps title, text and venue description for doxc
    * and uses type 4. "sms" shares with no listener, and "qzone" uses type 2. The type strings all
    * differ, so at most one branch runs, and any other type shares nothing.
    */
   public static void showShare(boolean silent, String platform,Context c,
     String title,String doxc,String imgUrl,String webUrl,String type) {
	 Douban.ShareParams sp3 = new Douban.ShareParams();
			  sp3.setAddress("12345678901");
			  sp3.setTitle(title);
			  sp3.setTitleUrl(webUrl); // 标题的超链接
			  sp3.setText(doxc);
			  sp3.setImagePath("");
			  sp3.setImageUrl(imgUrl);
			  sp3.setUrl(webUrl);
			  sp3.setFilePath("");//分享文件路径
			  // Comment and site text come from the string resources of the passed Context c.
			  sp3.setComment(c.getString(R.string.share));
			  sp3.setSite(c.getString(R.string.app_name));
			  sp3.setSiteUrl(webUrl);
			  sp3.setVenueName("qiangqiangle");//我的足迹参数
			  sp3.setVenueDescription("抢抢乐");//我的足迹参数
			  sp3.setLatitude(23.056082f);
			  sp3.setLongitude(113.385711f);
			  
			  if(type.equals("wx")){
				  
				 
				  Platform qzone = ShareSDK.getPlatform (c, "Wechat");
				  
				  sp3.setShareType(1);//分享文本类型
				  // Only errors are handled: the exception text is logged twice, and success and
				  // cancel are ignored.
				  qzone.setPlatformActionListener(new PlatformActionListener() {
					                                                                                                           
		            public void onError(Platform arg0, int arg1, Throwable arg2) {
			              // 分享错误的回调
			    	arg2.printStackTrace();
		        	//打印错误信息,print the error msg
			    	String string = arg2.toString();
		    	    Log.e("微信error", string);
		         
		    	    Log.e("微信error", string);
		              
		            }                                                                                                                                  
	                   public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
	                       // 分享成功的回调
	                   }  
	                   
		            public void onCancel(Platform arg0, int arg1) {
			                // 分享取消的回调
		            } 	
					                                    
		      
				  });
				
				  qzone.share(sp3);
			  
			  
			  
			  }
			  
			  if(type.equals("pyq")){
				  // For this target doxc also becomes the title, overwriting the title set above.
				  sp3.setTitle(doxc);  
				  sp3.setVenueDescription(doxc);
				  sp3.setShareType(4);
				  sp3.setText(doxc);
				 
				  Platform plat =   ShareSDK.getPlatform (c ,"WechatMoments");  
				  // All three callbacks are empty, so the outcome of this share is not reported
				  // anywhere.
				  plat.setPlatformActionListener(new PlatformActionListener() {			  
	                  public void onComplete(Platform plat, int action,HashMap<String, Object> res) {      
	                  }      
	                  public void onError(Platform plat, int action,Throwable t) {      
	                  }      
	                  public void onCancel(Platform plat, int action) {      
	                  }      
	                });      
				  
				  plat.share(sp3); 
				  
			  }
			  
			  if(type.equals("sms")){
				  // No listener is attached to the short-message platform before sharing.
				  Platform qzone = ShareSDK.getPlatform (c, ShortMessage.NAME);
					  
				   
				  qzone.share(sp3);
				  
			  }
 
			  if(type.equals("qzone")){
				 sp3.setShareType(2); 
				 Platform plat =   ShareSDK.getPlatform (c ,"QZone");  
				  plat.setPlatformActionListener(new PlatformActionListener() {			  
	                  public void onComplete(Platform plat, int action,HashMap<String, Object> res) {      
	                  }      
	                  public void onError(Platform plat, int action,Throwable t) {      
	                  }      
	                  public void onCancel(Platform plat, int action) {      
	                  }      
	                });      
				 plat.share(sp3);
			  }
	 
	}
   
   

	/**
	 * Unlike showShare, this opens the OnekeyShare UI. When platform is null the user picks a
	 * target inside that UI, and silent is passed to setSilent.
	 */
	public static void showShare2(boolean silent, String platform,Context c,
			                    String title,String doxc,String imgUrl,String webUrl) {
		            final OnekeyShare oks = new OnekeyShare();
		            // 分享时Notification的图标和文字
		            oks.setNotification(R.drawable.ic_launcher, c.getString(R.string.app_name));
		            // address是接收短信的手机号
		            oks.setAddress("12345678901");
		            // title标题
		            oks.setTitle(title);
		           
		            // titleUrl是标题的网络链接
		            oks.setTitleUrl(webUrl);
		            // text是分享文本
		            oks.setText(doxc);
		           
		            // imagePath是图片的本地路径
		            oks.setImagePath("");
		            oks.setImageUrl(imgUrl);
		            oks.setUrl(webUrl);
		            oks.setFilePath("");//分享文件路径
		            // comment是我对这条分享的评论
		            oks.setComment(c.getString(R.string.share));
		            // site是分享此内容的网站名称
		            oks.setSite(c.getString(R.string.app_name));
		            // siteUrl是分享此内容的网站地址
		            oks.setSiteUrl(webUrl);
		            oks.setVenueName("qiangqiangle");//我的足迹参数
		            oks.setVenueDescription("抢抢乐");//我的足迹参数
		            oks.setLatitude(23.056082f);
		            oks.setLongitude(113.385711f);
		            // 启动分享GUI
		            oks.setSilent(silent);
		            if (platform != null) {
		            	oks.setPlatform(platform);
		            }
		          	
		            oks.show(c);
		    }
	
	/**  
	 * 	授权操作
	 */

	public static void authorize(Platform plat)
	{
		// A null platform only shows a short toast; no authorization is tried.
		if (plat == null) {
			Toast.makeText(cont, 
				"popupOthers", Toast.LENGTH_SHORT).show();
			return;
		}
	
		// A valid platform with a stored user id counts as already logged in. A valid one without
		// a user id falls through and is authorized again.
		if(plat.isValid())
		{
			String userId = plat.getDb().getUserId();
			if (userId != null) {
			    Toast.makeText(cont, "login ok" + plat.getName() 
                       + "--" + userId, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Sets the platform's current listener back onto itself, so whatever listener the caller
		// attached before calling authorize keeps receiving the results.
		plat.setPlatformActionListener(plat.getPlatformActionListener());
	    plat.SSOSetting(true);
	    plat.showUser(null);
	}
	
	private void registerIntentReceivers() {
	    // PACKAGE_* broadcasts only match a filter that declares the package data scheme, which is
	    // why addDataScheme is needed; without it the receiver gets nothing.
	    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
	    intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	    intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
	    intentFilter.addDataScheme("package");

	    // Registered at runtime on the Application, so the receiver lives as long as the process;
	    // it is not unregistered anywhere in this class.
	    registerReceiver(new BootReceiver(), intentFilter);
	}
	
	 /**
	  * Linear search that returns the index of the first map whose gDownUrl value equals url. A
	  * null list, a null url or no match gives -1. toString is called on each gDownUrl value, so
	  * every map is expected to hold one.
	  */
	 public static int getPointByList( List<Map<String, Object>>ls,String url) {
	    	int idx=-1;
	    	if(ls==null){
	    		return idx;
	    	}
	    	if(url==null){
	    		return idx;
	    	}
	    	 
	 		for(int i=0;i<ls.size();i++){ 
	 		    Map<String, Object> mp1=ls.get(i);
	 		   String murl=mp1.get("gDownUrl").toString();
	 		   if(url.equals(murl)){
	 			   idx=i;
	 			   break; 
	 		   }
	 			 
	 		}
	    	 
	    	return idx;
	    }
	 
	 /**
	  * Same search as getPointByList, but over the static downList and its downUrl key.
	  */
	 public static int getDownIdxByList(String url) {
	    	int idx=-1;
	    	if(url==null){
	    		return idx;
	    	}
	    	 
	 		for(int i=0;i<downList.size();i++){ 
	 		    Map<String, Object> mp1=downList.get(i);
	 		   String murl=mp1.get("downUrl").toString();
	 		   if(url.equals(murl)){
	 			   idx=i;
	 			   break; 
	 		   }
	 			 
	 		}
	    	 
	    	return idx;
	    }
	 
    public void myinit(){
    	if(!boToprun){ 
		   Environment.getExternalStorageDirectory().getPath();
		}
    }
    
    
   /**
    * Walks filePath depth-first, recursing into every subfolder. It adds each file whose name ends
    * in .apk (any case) that the package manager can parse and getApkFileInfo can read. A null
    * listFiles result, as for an unreadable folder, quietly ends that branch.
    */
   public void getSdApk(File filePath) {

		File[] files = filePath.listFiles();

		final PackageManager pm = this.getPackageManager();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					getSdApk(files[i]);
				} else {

					if (files[i].getName().toLowerCase().endsWith(".apk")) {

						String archiveFilePath = files[i].toString();

						PackageInfo info = pm.getPackageArchiveInfo(
								archiveFilePath,
								PackageManager.GET_ACTIVITIES);
						if (info != null) {
							AppInfo infoApk = getApkFileInfo(this,
									archiveFilePath);
							if (infoApk != null) {
								infoApk.setSourceDir(files[i].toString());
								// Below 1000 KB the size is shown in KB, above it in MB at 1000 KB
								// per MB. A 2,500,000-byte file gives 2500000/1024 = 2441 (long
								// division happens before the float), and 2441/1000 prints as
								// 2.44MB.
								float ii = files[i].length() / 1024;
								if (ii > 1000) {
									infoApk.setAppSize(String.format("%.2f", ii / 1000) + "MB");
								} else {
									infoApk.setAppSize(String.format("%.2f", ii) + "KB");
								}
							} else {
								continue;
							}
							// Duplicates are detected by getName(), so a second archive with the
							// same name in another folder is not added.
							boolean bofind=false;
							for (int j=0;j<sdApk.size();j++) {
								AppInfo tmpapk = sdApk.get(j);
								Log.e("sd apk",infoApk.getName());
								if  (tmpapk.getName().equals(infoApk.getName())) {
									bofind=true;
									break;
								}
							}
							if (!bofind) sdApk.add(infoApk);
						}
					} else {
						continue;
					}
				}
			}
		}
	}
	
 
	public int getapksize(){
		 return  infos.size();
	}
	
    /**
     * Removes only the first infos entry whose getName() equals pname; infosMove is not touched.
     */
    public void delApkItem(String pname){
    	for (int i=0;i<infos.size();i++) {
			AppInfo ainfo = infos.get(i);
			String apkName=ainfo.getName();
			Log.e("卸载后搜索", apkName);
			if (apkName.equals(pname)) {
				infos.remove(i);
				Log.e("找到卸载", apkName);
				break; 
			}
			
		}
         
    }
	
	/**
	 * Builds one AppInfo for packName the way queryinfo does and appends it to infos without
	 * checking for an existing entry; BootReceiver calls it on ACTION_PACKAGE_ADDED. System apps
	 * and one excluded package are skipped, so installing those adds nothing.
	 */
	public void addInfoByPackName(String packName){
		    final PackageManager pm = this.getPackageManager();
		    //查询所有已经安装的应用程序
		    Intent intent = new Intent(Intent.ACTION_MAIN, null);
		    intent.addCategory(Intent.CATEGORY_LAUNCHER); //获取到包括有图标的应用程序, 才会去除一些有的没的
		    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0); 
		    //通过getPackageManager()的queryIntentActivities方法遍历 
		    Collections.sort(resolveInfos,new ResolveInfo.DisplayNameComparator(pm)); //得到所有应用并进行应用名的排序
		  
		    for(ResolveInfo resolveInfo:resolveInfos){
		    	ApplicationInfo item = resolveInfo.activityInfo.applicationInfo;
	        if((item.flags & ApplicationInfo.FLAG_SYSTEM)>0|| item.packageName.equals("cn.com.vapk.vstore.client")){
	           continue;
	        }else{
	        	if (packName.equals(item.packageName)) {

					AppInfo info = new AppInfo();
					info.setAppIcon(resolveInfo.loadIcon(pm));//设置app图标
					info.setAppLabel(resolveInfo.loadLabel(pm).toString());//设置app名字
					info.setPkgName(item.packageName);//设置app包名
					info.setSourceDir(item.sourceDir);
					info.setFileName(shareclass.getFileNameByPath(item.sourceDir));
					// The cast binds to length(), so the division is integer: 512,000 bytes give
					// 500, shown as 500.00KB.
					float ii = (int) new File(item.publicSourceDir).length() / 1024;
					if (ii > 1000) {
						info.setAppSize(String.format("%.2f", ii / 1000) + "MB");
					} else {
						info.setAppSize(String.format("%.2f", ii) + "KB");
					}
					infos.add(info);
					Log.e("添加了包信息",item.packageName)  ;
					try {
                        
						PackageInfo packageinfo = pm.getPackageInfo(item.packageName, 0);
						if (packageinfo == null) {
							continue;
						}
						// installLocation is read through reflection. If the field is missing,
						// NoSuchFieldException is caught below, leaving ver and SD unset on an
						// entry that is already in infos.
						Field field = packageinfo.getClass().getField("installLocation"); 
						if (packageinfo.versionName==null) {
							continue;
						}
						String v=packageinfo.versionName;
						Log.e("vv", v);
						// Strips v, V, b, c, dots and spaces, then parses what remains. v2.1.3
						// becomes 213. "2.1 beta" becomes 21eta, which is not all digits, so ver
						// gets 999999999.
						v=  v.replace("v", ""); 
						 v = v.replace("V", "");
						 v= v.replace("b", ""); 
						 v= v.replace("c", "");  
						 v = v.replace("bate", ""); 
						 v = v.replace(".", "");  
						 v = v.replace(" ", "");  
						 if (v.matches("\\d*")){
							 info.setVer(Long.parseLong(v)); 
						 }else{
							 info.setVer(999999999L); 
						 }
						 // Installed location 0 (PackageInfo.INSTALL_LOCATION_AUTO) counts as SD
						 // only when FLAG_EXTERNAL_STORAGE is set; otherwise the entry is flagged
						 // internal and also added to infosMove. Any other install location is
						 // flagged SD.
						 if ((Integer) field.get(packageinfo) == 0) {
						   if ((item.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0){  
							   info.setSD(true);  
						   }else{
							   info.setSD(false);
							   infosMove.add(info);
						   }  
						} else { 
							info.setSD(true);
						} 
						 
	                  } catch (PackageManager.NameNotFoundException e) {
						  e.printStackTrace();
						  Log.e("vv", "22222222222222");	  
				
					  } catch (SecurityException e) {
							e.printStackTrace();
					  } catch (NoSuchFieldException e) {
							e.printStackTrace();
					  } catch (IllegalArgumentException e) {
							e.printStackTrace();
					  } catch (IllegalAccessException e) {
							e.printStackTrace();
					  } 
	        		
	        		
			    	break;
	        	}else{
	        		continue;
	        	}
				 
					 
		         
	        }  
		  }
	}
	
	/**
	 * Rebuilds infos and infosMove from every launcher activity, sorted by display name, skipping
	 * system apps and one excluded package. The list holds one entry per launcher activity, so an
	 * app with two launcher activities appears twice. Size, version and storage flag follow the
	 * same rules as addInfoByPackName.
	 */
	public void queryinfo() {
    	final PackageManager pm = this.getPackageManager();
	    //查询所有已经安装的应用程序
	    Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER); //获取到包括有图标的应用程序, 才会去除一些有的没的
	    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0); 
	    //通过getPackageManager()的queryIntentActivities方法遍历 
	    Collections.sort(resolveInfos,new ResolveInfo.DisplayNameComparator(pm)); //得到所有应用并进行应用名的排序
	    // Clearing first means each call replaces the earlier result instead of appending to it.
	    infos.clear();
	    infosMove.clear();
	    for(ResolveInfo resolveInfo:resolveInfos){
	      ApplicationInfo item = resolveInfo.activityInfo.applicationInfo;
	      if((item.flags & ApplicationInfo.FLAG_SYSTEM)>0 || item.packageName.equals("cn.com.vapk.vstore.client")){
	         continue;
	      }else{
	    	    AppInfo  info = new AppInfo();
	            info.setAppIcon(resolveInfo.loadIcon(pm));//设置app图标
	            info.setAppLabel(resolveInfo.loadLabel(pm).toString());//设置app名字
	            info.setPkgName(item.packageName);//设置app包名
	            info.setSourceDir(item.sourceDir);
	            info.setFileName(shareclass.getFileNameByPath(item.sourceDir));
	            float ii=(int) new File(item.publicSourceDir).length() / 1024 ;
	            if(ii>1000){
	            	info.setAppSize( String.format("%.2f",ii/1000) +  "MB");
	            }else{
	            	info.setAppSize( String.format("%.2f",ii)+  "KB");
	            }
	            // The entry is added before the version lookup, so it stays listed even when the
	            // try block below fails or continues early.
	            infos.add(info);
	            Log.e("vv", item.packageName) ;
	            try {
                       
	            	PackageInfo packageinfo = pm.getPackageInfo(item.packageName, 0);
					if (packageinfo == null) {
						continue;
					}
					Field field = packageinfo.getClass().getField("installLocation"); 
					if (packageinfo.versionName==null) {
						continue;
					}
					String v=packageinfo.versionName;
					 
					Log.e("vv", v);
					v=  v.replace("v", ""); 
					 v = v.replace("V", "");
					 v= v.replace("b", ""); 
					 v= v.replace("c", "");  
					 v = v.replace("bate", ""); 
					 v = v.replace(".", "");  
					 v = v.replace(" ", "");  
					 if (v.matches("\\d*")){
						 info.setVer(Long.parseLong(v)); 
					 }else{
						 info.setVer(999999999L); 
					 }
					 if ((Integer) field.get(packageinfo) == 0) {
					   if ((item.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0){  
						   info.setSD(true);  
					   }else{
						   info.setSD(false);
						   infosMove.add(info);
					   }  
					} else { 
						info.setSD(true);
					} 
	            } catch (PackageManager.NameNotFoundException e) {
					  e.printStackTrace();
					  Log.e("vv", "22222222222222");	  
			
				  } catch (SecurityException e) {
						e.printStackTrace();
				  } catch (NoSuchFieldException e) {
						e.printStackTrace();
				  } catch (IllegalArgumentException e) {
						e.printStackTrace();
				  } catch (IllegalAccessException e) {
						e.printStackTrace();
				  }
	           	
			         
		  }
	    }
		
    }
	
	/**
	 * Adds the single archive at path to sdApk after the same parse checks as getSdApk, but
	 * without the duplicate-name check. Nothing is added when either parse fails.
	 */
	public void addSdApk(String path) {
		
		final PackageManager pm = this.getPackageManager();
		File file = new File(path);
		PackageInfo info = pm.getPackageArchiveInfo(path,
						PackageManager.GET_ACTIVITIES);
		if (info != null) {

			AppInfo infoApk = getApkFileInfo(getApplicationContext(), path);
			 
			if (infoApk != null) {
				infoApk.setSourceDir(file.toString());
				float ii = file.length() / 1024;
				if (ii > 1000) {
					infoApk.setAppSize(String.format("%.2f", ii / 1000) + "MB");
				} else {
					infoApk.setAppSize(String.format("%.2f", ii) + "KB");
				}
			} else {
				return;
			}
			sdApk.add(infoApk); 
		}
	}
	
	/**
	 * Removes the first sdApk entry whose getDir() equals path exactly; an unmatched path leaves
	 * the list unchanged.
	 */
	public void delSdApk(String path) {
        for (int i=0;i<sdApk.size();i++){
        	AppInfo ainfo=sdApk.get(i);
        	if (ainfo.getDir().equals(path)) {
        		sdApk.remove(ainfo);
        		break;
		   }
        }
         
    }
	
	/**
	 * Reads icon, label, package name and version code from an APK that is not installed. It
	 * drives the hidden PackageParser and AssetManager through reflection and builds a Resources
	 * object over the archive. It returns null for a missing file, a name not ending in .apk, a
	 * failed parse, or any exception along the way, because the catch resets the result.
	 */
	public static AppInfo getApkFileInfo(Context ctx, String apkPath) {
		System.out.println(apkPath);
		final String PATH_PackageParser = "android.content.pm.PackageParser";
		final String PATH_AssetManager = "android.content.res.AssetManager";
		AppInfo appInfoData = null;
		File apkFile = new File(apkPath);
		if (!apkFile.exists() || !apkPath.toLowerCase().endsWith(".apk")) {
			System.out.println("文件路径不正确");
			return appInfoData;
		}
		try {
			// 反射得到pkgParserCls对象并实例化,有参数
			Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
			Class<?>[] typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			// Relies on PackageParser having a one-String constructor and a four-argument
			// parsePackage(File, String, DisplayMetrics, int); if these signatures are absent,
			// reflection throws and the method returns null.
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = apkPath;
			Object pkgParser = pkgParserCt.newInstance(valueArgs);
			// 从pkgParserCls类得到parsePackage方法
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			typeArgs = new Class<?>[4];
			typeArgs[0] = File.class;
			typeArgs[1] = String.class;
			typeArgs[2] = DisplayMetrics.class;
			typeArgs[3] = Integer.TYPE;
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod(
					"parsePackage", typeArgs);
			valueArgs = new Object[4];
			valueArgs[0] = new File(apkPath);
			valueArgs[1] = apkPath;
			valueArgs[2] = metrics;
			valueArgs[3] = 0;
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,
					valueArgs);
			// 从返回的对象得到名为"applicationInfo"的字段对象
			if (pkgParserPkg == null) {
				return appInfoData;
			}
			
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField(
					"applicationInfo");
			if (appInfoFld.get(pkgParserPkg) == null) {
				return appInfoData;
			}
			 
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			// 创建一个AssetManager对象
			Class<?> assetMagCls = Class.forName(PATH_AssetManager);
			Object assetMag = assetMagCls.newInstance();
			// 调用method"addAssetPath"向实例中添加资源
			typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
					"addAssetPath", typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = apkPath;
			// addAssetPath exposes the archive's resources to this AssetManager, so the icon and
			// label ids in info resolve against the APK rather than against this app.
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			// 得到 Resources 对象并实例化,有参数
			Resources res = ctx.getResources();
			typeArgs = new Class<?>[3];
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();			
			// The new Resources reuses this app's display metrics and configuration, so icon
			// density and label language follow the current device settings.
			Constructor<Resources> resCt = Resources.class.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = res.getDisplayMetrics();
			valueArgs[2] = res.getConfiguration();
			res = (Resources) resCt.newInstance(valueArgs);
		  
			if (info != null) {  
				appInfoData = new AppInfo();
				// A resource id of 0 means not set. With no icon, the icon stays unset. With no
				// label resource, the label falls back to the file name without its extension,
				// e.g. game.apk gives game.
				if (info.icon != 0) {
					Drawable icon = res.getDrawable(info.icon);
					appInfoData.setAppIcon(icon);
				}
				if (info.labelRes != 0) {
					String label = (String) res.getText(info.labelRes);
					appInfoData.setAppLabel(label);
				} else {
					String apkName = apkFile.getName();
					appInfoData.setAppLabel(apkName.substring(0, apkName
							.lastIndexOf(".")));
					
				}
				String pkgName = info.packageName;
				appInfoData.setPkgName(pkgName);
				PackageManager pm = ctx.getPackageManager();
				// The version code comes from a second, public archive parse; if that returns
				// null, ver stays unset.
				PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
						PackageManager.GET_ACTIVITIES);
			 
				if (packageInfo != null) {
					appInfoData.setVer((long)packageInfo.versionCode);
					 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			appInfoData = null;
		}
		return appInfoData;
	}
	
  /**
   * Returns "下载" when no installed entry matches, "更新" when the installed version is lower than
   * ver, and otherwise "运行". Spaces are removed from packName before comparing. A matched entry
   * without a version counts as current; getApkMsg2 skips such entries instead.
   */
  public static   String getApkMsg(String packName,Long ver){
      String m="下载";
      String s=packName.replace(" ","");
      for (int i=0;i<infos.size();i++){
    	   
    	   AppInfo ainfo=infos.get(i);
    	   if (ainfo.getName().equals(s)) {
    		   if (ainfo.getVer()!=null && ainfo.getVer()<ver) {
    			   m="更新";
    		   } else{
    			   m="运行";   
    		   }
    		   break;
		   }
    	  
    	  
       }
       return m;
    }
  
  /**
   * Uses the same space-stripped name match as getApkMsg and returns true on the first hit.
   */
  public static   boolean isApkInstall(String packName){
	 
	      String s=packName.replace(" ","");
	      for (int i=0;i<infos.size();i++){
	    	   
	    	   AppInfo ainfo=infos.get(i);
	    	   if (ainfo.getName().equals(s)) {
				return true;
			}
	    	  
	       }
	      
	     return false;
	}
    
   /**
    * Returns "安装" when nothing matches. For the first match that has a version, it returns "更新" if
    * that version is lower than ver and "卸载" otherwise. Entries without a version are passed over
    * and the search goes on. E.g. installed ver 5 against ver 6 gives "更新"; against 5 it gives
    * "卸载".
    */
   public static  String getApkMsg2(String packName,Long ver){
    String m="安装";
    String s=packName.replace(" ","");
    for (int i=0;i<infos.size();i++){
 	   AppInfo ainfo=infos.get(i);
 	  if (ainfo.getName().equals(s)) { 
 		  if (ainfo.getVer()==null) {
			 continue;
	 	  }
		   if (ainfo.getVer()<ver) {
			   m="更新";
		   } else{
			   m="卸载";   
		   }
		   break;
       }
    }
       return m;
   }
  
  /**
   * Matches by file name instead of package name. The name shareclass derives from downUrl is
   * compared with each entry's file name, which queryinfo takes from the installed source path. A
   * hit gives "运行", otherwise "下载".
   */
  public static  String getApkMsg3(String downUrl){
		String m="下载";
		String myFileName=shareclass.getFileNameByUrl(downUrl);
	   for (int i=0;i<infos.size();i++){
		   
		   AppInfo ainfo=infos.get(i);
		   String s1=ainfo.getFileName();
		  
		   if (s1.equals(myFileName)) {
			   m="运行";
			   break;
		    }
	   }
	
		
		
		return m;
	}
  
  /**
   * Same file-name match as getApkMsg3, returning the matched entry's getName() or an empty
   * string.
   */
  public static  String getPackNameByUrl(String downUrl){
		String m="";
		String myFileName=shareclass.getFileNameByUrl(downUrl);
	   for (int i=0;i<infos.size();i++){
		   AppInfo ainfo=infos.get(i);
		   String s1=ainfo.getFileName();
		   if (s1.equals(myFileName)) {
			   m=ainfo.getName();
			   break;
		    }
	   }
		return m;
	}
	
  /**
   * Exact match against sdApk, with no space stripping, unlike the infos lookups. Returns the
   * archive path stored by getSdApk or addSdApk, or an empty string.
   */
  public static  String getSdPath(String packName){
     String m="";
      
     for (int i=0;i<sdApk.size();i++){
    	   
    	   AppInfo ainfo=sdApk.get(i);
    	   if (ainfo.getName().equals(packName)) {
        			   m=ainfo.getDir();  
    		   break;
		   }
    	  
    	  
       }
       return m;
    }
  
  /**
   * Returns false only when the file is absent; when the file exists the result is true, whatever
   * File.delete reports.
   */
  public static  boolean delfile(String path){
   File apkFile = new File(path);
   if (!apkFile.exists()) {
       return false;
   }else {
	   apkFile.delete();
	} 
    
  	return true;
  }
    
     
	@Override
	public void onTerminate() {
	  Log.v("ApplicationActivity", "onTerminate");
	  // Cancels notification id 0. Android calls onTerminate only in emulated process
	  // environments, so on devices this line does not run.
	  manager.cancel(0);
      super.onTerminate();
    }
    
  /**
   * Non-static inner class, so onReceive can call this Application's addInfoByPackName and
   * delApkItem directly. PACKAGE_CHANGED is in the filter but is only logged.
   */
  public class BootReceiver extends BroadcastReceiver {
     @Override  
	 public void onReceive(Context context, Intent intent) {
	    	  
				Log.e("监听", intent.getAction()); 
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { 
					 // The data URI has the form package:org.sample.app, and getSchemeSpecificPart
					 // yields org.sample.app.
					 String packageName = intent.getData().getSchemeSpecificPart();
					 Log.e("安装了:", packageName+"包名的程序");   
					 addInfoByPackName(packageName);
				}
				
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) { 
					 String packageName  = intent.getData().getSchemeSpecificPart();
					 Log.e("卸载了:", packageName+"包名的程序"); 
					 delApkItem(packageName);
				}
				
				
  	 }
	}
    
  /**
   * Launches the package's launcher activity; a package without one gives a null intent and
   * nothing happens. The intent from getLaunchIntentForPackage carries FLAG_ACTIVITY_NEW_TASK,
   * which allows it to start from the Application context.
   */
  public void openApp(String packageName) {
	  PackageManager pm = this.getPackageManager();

	  Intent i = pm.getLaunchIntentForPackage(packageName);

	  if (i != null) {  
		this.startActivity(i);
	  }
  }
    
 }
