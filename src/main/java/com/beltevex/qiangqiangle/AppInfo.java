/*
 * Holds the details of one package: its name, icon, version number, label, source path, size text,
 * an SD flag and a file name, set and read through paired accessors. DialogDown gets one from
 * typeshare.getApkFileInfo and reads getName to decide whether to install.
 */
package com.beltevex.qiangqiangle;

import android.graphics.drawable.Drawable;

public class AppInfo {
	/**
	 *应用程序包名 
	 */
	private String appname;
	/**
	 *应用程序图标 
	 */
	private Drawable appIcon;
	/**
	 *应用程序版本号
	 */
	private  Long VerNum;
	/**
	 *应用程序名称 
	 */
	private String applab;
	/**
	 *应用程序源文件路径 
	 */
	private String appDir;
	
	private String appSize;
	/**
	 * Defaults to false; every other field stays null until its setter is called.
	 */
	private Boolean boSD=false;
	private String appFileName;
	
	
	public void setVer(Long ver) {
		this.VerNum=ver;
	}
	
	public void setAppSize(String size) {
		this.appSize=size;
	}
	public void setAppIcon(Drawable img) {
		this.appIcon=img;
	}
	public void setAppLabel(String lab) {
		this.applab=lab;
	}
	public void setPkgName(String name) {
		this.appname=name;
	}
	public void setSourceDir(String dir) {
		this.appDir=dir;
	}
	public void setSD(Boolean sd) {
		this.boSD=sd;
	}

	public void setFileName(String fileName) {
		this.appFileName=fileName;
	}

	
	public String getFileName() {
		return this.appFileName;
	}
	public Drawable getIco() {
		return this.appIcon;
	}

	public String getLab() {
		return this.applab;
	}
	public String getDir() {
		return this.appDir;
	}
	
	public Boolean getSD() {
		return this.boSD;
	}
	public String getName() {
		return this.appname;
	}

	public String getSize() {
		return this.appSize;
	}
	
	public Long getVer() {
		return this.VerNum;
	}
	
}
