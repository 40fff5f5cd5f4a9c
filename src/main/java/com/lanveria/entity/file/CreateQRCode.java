/*
 * Builds two share cards, one on a red and one on a white background, each showing a round avatar
 * inside a ring, a nickname, an ID line, a QR image with a logo at its centre and a caption, and
 * saves both as PNG files under the game's image path. createShareQRCode decodes and scales every
 * picture, then calls jointBitmap once per background with the same avatar and QR bitmaps. The
 * three text values reach jointBitmap through static fields rather than parameters.
 * createShareQRCode must therefore set them before drawing, and a direct call to jointBitmap draws
 * whatever text was stored last.
 */
package com.lanveria.entity.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.texas.pokerking.R;

public class CreateQRCode
{
    /**
     * @descrpition  生成分享二维码的PNG图像
     * @param  nick       将要显示的昵称
     * @param  mid        将要显示的米迪ID
     * @param  content    将要显示的二维码下的文字
     * @param  iconName   图标文件名 当前有man和woman两个默认名字，表示男的默认图标和女的默认图标，如果都不是则为文件名，根据此文件名加载图片,, 图片路径 为 Game.mgame.getImagePath()
     * @param  qrCodeName 生成的二维码文件名 用于加载要生成二维码的原始图片 根据此文件名加载图片 图片路径为 Game.mgame.getImagePath()
     * @param  whiteName  要保存的白色背景的二维码图片文件名 保存路径为 Game.mgame.getImagePath() + whiteName
     * @param  redName    要保存的红色背景的二维码图片文件名 保存路径为 Game.mgame.getImagePath() + redName
     * */
    public static void createShareQRCode(String nick, String mid, String content, String iconName, String qrCodeName, String whiteName, String redName)
    {
        // Without an avatar or a QR source file there is nothing to compose, so no image is
        // written.
        if (iconName == null || "".equals(iconName) ||
            qrCodeName == null || "".equals(qrCodeName))
        {
            return;
        }

        if (mid == null) mid = "";
        if (content == null) content = "";
        if (nick == null) nick = "";

        // jointBitmap reads these static fields, not its arguments, for the text it draws.
        mnick = nick;
        mmid = mid;
        mcontent = content;

        Bitmap whiteBgPic = BitmapFactory.decodeResource(Game.mgame.getResources(), R.drawable.qr_white);

        // Both backgrounds are requested at 500x700, and every position in jointBitmap is an
        // offset from the top edge or from half the background width.
        whiteBgPic = BitmapUtil.scaleBitmap(whiteBgPic, 500, 700);

        Bitmap redBgPic = BitmapFactory.decodeResource(Game.mgame.getResources(), R.drawable.qr_red);

        redBgPic = BitmapUtil.scaleBitmap(redBgPic, 500, 700);

        Bitmap iconPic = null;

        if (iconName.equals("man"))
        {
            iconPic = BitmapFactory.decodeResource(Game.mgame.getResources(), R.drawable.man);
            iconPic = BitmapUtil.createCircleBitmap(iconPic, 1, 0);
        }
        else if (iconName.equals("woman"))
        {
            iconPic = BitmapFactory.decodeResource(Game.mgame.getResources(), R.drawable.woman);
            iconPic = BitmapUtil.createCircleBitmap(iconPic, 1, 0);
        }
        else
        {
            // Any other name is treated as a file under the image path; BitmapFactory.decodeFile
            // returns null when it cannot decode that file.
            iconPic = BitmapFactory.decodeFile(Game.mgame.getImagePath() + iconName);
            iconPic = BitmapUtil.createCircleBitmap(iconPic, 1, 0);
        }

        // At 160 pixels the avatar leaves 12 pixels on each side inside the 184-pixel ring that
        // jointBitmap draws behind it.
        iconPic = BitmapUtil.scaleBitmap(iconPic, 160, 160);

        Bitmap qrPic = BitmapFactory.decodeFile(Game.mgame.getImagePath() + qrCodeName);

        qrPic = BitmapUtil.scaleBitmap(qrPic, 280, 280);

        // The same avatar and QR bitmaps are drawn onto both backgrounds; if any of the three is
        // null, jointBitmap returns null instead of a card.
        Bitmap redPic = jointBitmap(redBgPic, iconPic, qrPic);

        Bitmap whitePic = jointBitmap(whiteBgPic, iconPic, qrPic);

        BitmapUtil.saveBitmapAsFile(redPic, Game.mgame.getImagePath(), redName, Bitmap.CompressFormat.PNG);

        BitmapUtil.saveBitmapAsFile(whitePic, Game.mgame.getImagePath(), whiteName, Bitmap.CompressFormat.PNG);
    }

    /**
     * descrpition  图片拼接
     * @param bgPic 背景白色或者红色图片
     * @param headPic 头像图片
     * @param qrPic 二维码图片
     *  */
    public static Bitmap jointBitmap(Bitmap bgPic, Bitmap headPic, Bitmap qrPic)
    {
        if (bgPic == null || headPic == null || qrPic == null) return null;

        Bitmap resultPic = Bitmap.createBitmap(bgPic.getWidth(), bgPic.getHeight(), bgPic.getConfig());

        Canvas canvas = new Canvas(resultPic);

        int bgWidth = bgPic.getWidth();

        int bgHeight = bgPic.getHeight();

        int headWidth = headPic.getWidth();

        int headHeight = headPic.getHeight();

        int qrWidth = qrPic.getWidth();

        int qrHeight = qrPic.getHeight();

        Matrix mt = new Matrix(); // 处理图像变换

        canvas.drawBitmap(bgPic, mt, null);

        Bitmap bgHead = BitmapFactory.decodeResource(Game.mgame.getResources(), R.drawable.qr_circle);

        bgHead = BitmapUtil.scaleBitmap(bgHead, 184, 184);

        int bgHeadWidth = bgHead.getWidth();

        int bgHeadHeight = bgHead.getHeight();

        // Centres the ring horizontally: with a 500-wide background and a 184-wide ring, x = (500
        // - 184) / 2 = 158, and the ring's top sits 11 pixels down.
        canvas.drawBitmap(bgHead, (bgWidth - bgHeadWidth) / 2, padingTop_icon, null);

        // Centres the avatar inside the ring: a 160-pixel avatar lands at x = 170, y = 11 + (184 -
        // 160) / 2 = 23.
        canvas.drawBitmap(headPic, (bgWidth - headWidth) / 2, padingTop_icon + (bgHeadHeight - headHeight) / 2 , null);

        Paint mPaint = new Paint();

        mPaint.setColor(Color.WHITE);

        mPaint.setTextSize(30);

        // With CENTER alignment, drawText treats x as the middle of the string, so offx = bgWidth
        // / 2 centres every line.
        mPaint.setTextAlign(Paint.Align.CENTER);
        
        mPaint.setDither(true); // 获取跟清晰的图像采样

        mPaint.setFilterBitmap(true);// 过滤一些次

        mPaint.setAntiAlias(true);// 抗锯齿

        Paint.FontMetrics fmNick = mPaint.getFontMetrics();

        int offx = bgWidth / 2;

        // drawText's y is the baseline and ascent is negative, so subtracting it puts the top of
        // the nickname's glyphs 5 pixels below the ring's bottom edge at 11 + 184 = 195.
        int offy = padingTop_icon + bgHeadHeight + padingTop_text - (int) (fmNick.ascent);

        canvas.drawText(mnick, offx, offy, mPaint);

        mPaint.setTextSize(26);

        Paint.FontMetrics fmMid = mPaint.getFontMetrics();

        // The ID baseline moves down by the ID font's ascent plus the gap, so the nickname's
        // descent plays no part in the spacing.
        offy = offy - (int) fmMid.ascent + padingTop_text;

        canvas.drawText(mmid, offx, offy, mPaint);

        // The QR's top is fixed at 304 whatever the text heights are, so the text above never
        // pushes it down.
        canvas.drawBitmap(qrPic, (bgWidth - qrWidth) / 2, padingTop_qr, null);

        Bitmap logoPic = BitmapFactory.decodeResource(Game.mgame.getResources(), R.drawable.qr_logo);

        logoPic = BitmapUtil.scaleBitmap(logoPic, 46, 46);

        int logoWidth = logoPic.getWidth();

        int logoHeight = logoPic.getHeight();

        // Centres the logo on the QR: for a 280-pixel QR and a 46-pixel logo, y = 304 + 140 - 23 =
        // 421.
        canvas.drawBitmap(logoPic, (bgWidth - logoWidth) / 2, padingTop_qr + (qrHeight / 2 - logoHeight / 2), mPaint);

        mPaint.setTextSize(24);

        mPaint.setColor(Color.BLACK);

        // Alpha is set after the colour because setColor also replaces the alpha; this order
        // yields a translucent black caption.
        mPaint.setAlpha(150);

        Paint.FontMetrics fmContent = mPaint.getFontMetrics();

        // The caption's glyph tops start 5 pixels below the QR's bottom edge, which is at 304 +
        // 280 = 584 for a 280-pixel QR.
        offy = padingTop_qr + qrHeight + padingTop_text - (int) fmContent.ascent;

        canvas.drawText(mcontent, offx, offy, mPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);

        canvas.restore();

        return resultPic;
    }

    private static final int ICON_POS_TOP = 11;

    private static final int QR_POS_TOP = 304;

    private static final int padingTop_icon = ICON_POS_TOP; // 图标到原图上部的间距

    private static final int padingTop_text = 5;// 昵称和米迪ID 和 二维码文字的间距 是根据字体的高度而已不是用到每个文字的高度的

    private static final int padingTop_qr = QR_POS_TOP;

    private static String mnick;

    private static String mmid;

    private static String mcontent;
}
