package com.beltevex.qiangqiangle;

/** The type of typeshare.qLogin, which nothing assigns or calls. */
public class QQLogin {
}
