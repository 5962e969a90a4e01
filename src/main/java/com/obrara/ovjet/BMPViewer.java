/*
 * Requests an image download when created and, once an observer update arrives, switches its
 * content to a custom view that draws one bitmap rebuilt from a padded pixel array. createColors
 * fills that array and publishes its width, height and stride in public fields, which SampleView
 * reads when it creates the bitmap.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.obrara.ovjet.Network.HandleManager;
import com.obrara.ovjet.Network.ImageManager;

public class BMPViewer extends Activity implements iObserver
{
  // *** Member Variable
  public int    WW;
  /**
   * With WW above and SSTT below, holds the height of the last array built by createColors.
   */
  public int    HH;
  public int    SSTT;
  Integer mImgHandle = HandleManager.INVALID_HANDLE;

  @Override
  protected void onCreate(Bundle icicle) 
  {
      super.onCreate(icicle);
      
      mImgHandle = ImageManager.getInstance().ReqDownload("http://www.anddev.org/images/tiny_tutheaders/weather_forecast.png");
  }

  // interface iObserver
  ///////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void update(iSubject subject) 
  {
    if (subject.getState() == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE")
    {
      this.setContentView(new SampleView(BMPViewer.this));
    }
  }
  
  private int[] createColors() 
  {
      Bitmap mBitmap = null;

      int H = mBitmap.getHeight();
      int W = mBitmap.getWidth();
      // Each row is padded by 10 unused entries: for W = 4 the stride is 14, so the array holds 14
      // * H ints.
      int ST = W + 10;
      
      HH = H;
      WW = W;
      SSTT = ST;
      int[] colors = new int[ST*H];
      for(int y = 0; y < H; y++)
      {
          for(int x = 0; x < W; x++)
          {                
              // Row y starts at y * ST, so with ST = 14 pixel (2, 1) lands at index 16.
              colors[(y * ST) + x] = mBitmap.getPixel(x, y);
          }
      }
      return colors;
  }

  private class SampleView extends View 
  {
      private Bitmap[]  mBitmaps;
      private int[]     mColors;
      private Paint     mPaint;

      public SampleView(Context context) 
      {
          super(context);
          setFocusable(true);

          mColors = createColors();
          
          mBitmaps = new Bitmap[6];
          
          // Offset 0 with stride SSTT reads WW pixels per row and skips the padding, so
          // createColors must already have run to set these fields.
          mBitmaps[0] = Bitmap.createBitmap(mColors, 0, SSTT, WW, HH, Bitmap.Config.ARGB_8888);

          mPaint = new Paint();
          mPaint.setDither(true);
      }

      @Override
      protected void onDraw(Canvas canvas) 
      {
          canvas.drawColor(0xFFFFFFFF);
          
          canvas.drawBitmap(mBitmaps[0], 0, 0, null);
          canvas.translate(0, mBitmaps[0].getHeight());
      }
  }
}
