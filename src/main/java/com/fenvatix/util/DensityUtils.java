/*
 * Converts dp and sp values to whole pixels from a density or font scale, read from a Context's
 * display metrics if needed, and sorts the device into a screen type by its diagonal size.
 */
package com.fenvatix.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
	
	/**
	 * 根据密度转换dp到px
	 * @param dipValue
	 * @return
	 */
	public static int dpToPx(float dipValue,float scale){
	      // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
	      // density 1.5 is 4.5 + 0.5, giving 5.
	      return (int) (dipValue * scale + 0.5f);
	}

    public static int dpToPxFromContext(float dipValue,Context context){
          DisplayMetrics dm = context.getResources().getDisplayMetrics();
          return dpToPx(dipValue,dm.density);
    }

	
	/**
	 * 根据密度转换sp到px
	 * @param spValue
	 * @return
	 */
	public static int spToPx(float spValue,float fontScale){
	      return (int) (spValue * fontScale + 0.5f);
	}

    /**
	 * 根据密度转换sp到px
	 * @param spValue
	 * @return
	 */
    public static int spToPxFromContext(float spValue,Context context){
          DisplayMetrics dm = context.getResources().getDisplayMetrics();
          // scaledDensity includes the user's font size setting, which density does not.
          return spToPx(spValue,dm.scaledDensity);
    }
	
    /**
     * 根据屏幕尺寸和密度判断设备类型：0 平板，1 小分辨率手机，2 大分辨率手机
     */
    public static final int getScreenType(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();  
     
        float density = dm.density;
        
        // Inches are pixels divided by dots per inch. For example, 1080 by 1920 at 420 dpi gives
        // about a 5.2-inch diagonal and type 2. Diagonals between 6 and 8 inches give type 1 only
        // when density is at most 1.
        float WscreenInch = dm.widthPixels / (float)dm.xdpi;  
		float HscreenInch = dm.heightPixels / (float)dm.ydpi;  
		// 大概尺寸  
		double DP = Math.sqrt(WscreenInch * WscreenInch + HscreenInch * HscreenInch);  
	
		// 判断尺寸和设备类型  
		if (DP >= 8) {
			return 0; // 平板  
		} else if (DP <= 6 || density>1) {
			return 2; // 大分辨率手机  
		}else{
			return 1; // 小分辨率手机  
		}

	}
    
  
}
