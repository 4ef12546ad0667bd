package com.beltevex.qiangqiangle;

/** The type of typeshare.myChk, which nothing assigns or calls. */
public class EamChk {
}
