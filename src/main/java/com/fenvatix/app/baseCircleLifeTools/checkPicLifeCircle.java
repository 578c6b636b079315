/*
 * Lets a screen get an image from the camera or a content picker, optionally crop it to a square,
 * optionally show a rotate-and-confirm editor, and pass the final bitmap and file path to a
 * getPicListener. upload shows a two-item chooser. The chosen branch stores the listener and
 * starts an external activity whose request code records both the source and whether cropping is
 * wanted. onActivityResult dispatches on that code to savePhoto, treatIphoto, cutPhoto or showPop.
 * Each of these ends either in showEditPage, which opens EditImageFragment when editing is
 * enabled, or in updataPic, which caches the bitmap and calls the listener. The camera branch
 * depends on state kept between calls: mImageCaptureUri, set in takePic, and photoUri, set once
 * the capture is registered with MediaStore.
 */
package com.fenvatix.app.baseCircleLifeTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.mysupport.v4.app.MyFragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privino.cake.R;
import com.fenvatix.util.BitmapCompressor;
import com.fenvatix.util.IoUtils;
import com.fenvatix.util.StorageManager;
import com.fenvatix.app.baseFragment.MyFragment;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 检查图片功能
 * */
public class checkPicLifeCircle extends ActivityHost.LifeCycleAdapter{
	public final String TAG=checkPicLifeCircle.class.getName();
    /**
     * Codes 2 and 3 lead on to the crop step, whose result comes back under code 1. Codes 4 and 5
     * deliver the image without cropping.
     */
    private static final int REQUEST_CODE_STAR_CUT_PHOTO = 1;  //裁剪照片  
    private static final int REQUEST_CODE_STAR_UPLOAD_FROM_GALLERY = 2; //相册获取  
    private static final int REQUEST_CODE_STAR_UPLOAD_FROM_CAMERA = 3; //拍照  
    private static final int REQUEST_CODE_STAR_IPHOTO = 4;  
    private static final int REQUEST_CODE_STAR_ALBUM = 5;
    
	/**
	 * Receiver of the final image. gotoNativeAlbum and gotoTakePic overwrite it, so only the
	 * listener of the latest request is called.
	 */
	private getPicListener listener;
    /**
     * MediaStore content Uri of the latest capture. It is cleared after the camera is launched and
     * set in treatIphoto only when the captured file exists and is non-empty, so cutPhoto and
     * showView never receive an earlier photo's Uri.
     */
    private Uri photoUri; //获取的图片路径  
    /**
     * File Uri the camera writes its full-size picture into; takePic sets it before launching the
     * camera.
     */
    private Uri mImageCaptureUri;//拍照的图片路径
    
	/**
	 * When true (the one-argument constructor's default), every successful result goes to
	 * EditImageFragment instead of straight to the listener.
	 */
	private boolean neeEditImg=true;

	public checkPicLifeCircle(MyFragmentActivity managerInterface) {
		this(managerInterface,true);
	}
	
	public checkPicLifeCircle(MyFragmentActivity managerInterface,boolean needEdit) {
		super(managerInterface);
		neeEditImg=needEdit;
		// Kept separately because showEditPage needs its fragment manager and updataPic needs its
		// bitmap cache.
		fragmentActivity=managerInterface;
	}
	public interface getPicListener{
		public void updataPic(Bitmap bitmap,String filePath);
	}
	
	private void set_getPicListener(getPicListener listener){
		this.listener=listener;
	}

    /** 上传图片  */
    public void upload(getPicListener listener,final Runnable nativeChage) {

        String title = mActivity.getResources().getString(R.string.PhotoUploadLogic_upload_photo);

        new AlertDialog.Builder(mActivity.getMyContext()).setTitle(title).
                setItems(R.array.photo_get_events, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 starts the camera and index 1 the album; any other index does
                        // nothing.
                        switch (which) {

                            case 0:
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    // This overload never crops.
                                    gotoTakePic(false,listener);
                                } else{
                                    mActivity.showToast(R.string.PhotoUploadLogic_java_1);
                                }
                                break;

                            case 1:

                                // A supplied nativeChage action replaces the album picker
                                // entirely, and this helper is finished right after running it.
                                if (nativeChage != null) {
                                    nativeChage.run();
                                    finish();
                                } else {
                                    gotoNativeAlbum(false,listener);
                                }
                                break;
                        }
                    }
                }).show();
    }

    /** 上传图片  */
    public void upload(final boolean needCut,getPicListener listener) {

        String title = mActivity.getResources().getString(R.string.PhotoUploadLogic_upload_photo);

        new AlertDialog.Builder(mActivity.getMyContext()).setTitle(title).
                setItems(R.array.photo_get_events, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    gotoTakePic(needCut,listener);
                                } else{
                                	mActivity.showToast(R.string.PhotoUploadLogic_java_1);
                                }
                                break;

                            case 1:
                            	gotoNativeAlbum(needCut,listener);
                                break;
                        }
                    }
                }).show();
    }
	/** 去相册 */
	private void gotoNativeAlbum(final boolean needCut,getPicListener listener) {
		set_getPicListener(listener);
        Intent intent = new Intent(  
                Intent.ACTION_GET_CONTENT);  
        intent.setType("image/*");  
        // The request code tells onActivityResult whether to crop: 2 routes to cutPhoto, 5 to
        // showPop.
        mActivity.getMyContext().startActivityForResult(intent, needCut?REQUEST_CODE_STAR_UPLOAD_FROM_GALLERY:REQUEST_CODE_STAR_ALBUM);
	}
	
	
	/** 去照相 */
	private void gotoTakePic(boolean needCut,getPicListener listener) {
		set_getPicListener(listener);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	takePic(needCut);
        	// The camera result arrives later through onActivityResult, so clearing here ensures
        	// photoUri reflects only this capture.
        	photoUri=null;
        } else{
        	mActivity.showToast("请装载sd卡");
        }
	}
    private void takePic(boolean needCut) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String sdFilePath=StorageManager.getInstance().getExternalPath()+"/dgss/Image/";
        File filePath=new File(sdFilePath);
        if(!filePath.exists())
        	filePath.mkdirs();
        // A name such as dgss_<millis>.jpg keeps successive captures from overwriting each other.
        File tmpFile = new File(filePath, "dgss_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        mImageCaptureUri=Uri.fromFile(tmpFile);  
        intent.putExtra(MediaStore.EXTRA_OUTPUT,mImageCaptureUri);
        mActivity.getMyContext().startActivityForResult(intent,needCut?REQUEST_CODE_STAR_UPLOAD_FROM_CAMERA:REQUEST_CODE_STAR_IPHOTO);
    }

	@Override
	public void onActivityResult(ActivityHost managerInterface,int requestCode, int resultCode,Intent data) {
		if(isDestroy())
			return;
        // -1 equals Activity.RESULT_OK. Any other result shows a toast and finishes, so the
        // request handlers below run only on success.
        switch (resultCode) {  
        case -1:  
            break;  
        default:  
        	mActivity.showToast("取消图片选择");
        	finish();
            return;  
        }  
        switch (requestCode) {  
        case REQUEST_CODE_STAR_CUT_PHOTO:  
        	savePhoto(data);
            break;  
        case REQUEST_CODE_STAR_UPLOAD_FROM_GALLERY:  
            cutPhoto(data.getData());  
            break;  
        // With show false, treatIphoto only registers the file and sets photoUri. cutPhoto then
        // crops that Uri, or does nothing if the file was missing and photoUri stayed null.
        case REQUEST_CODE_STAR_UPLOAD_FROM_CAMERA:
        	treatIphoto(resultCode, data,false);
        	cutPhoto(photoUri);
            break;
        case REQUEST_CODE_STAR_IPHOTO:
        	treatIphoto(resultCode, data,true);
            break; 
        case REQUEST_CODE_STAR_ALBUM:
            showPop(data);  
            break;
        }

	}

    /**
     * Handles the crop result, whose bitmap arrives in the "data" extra because cutPhoto sets
     * return-data. When editing is off, it saves the bitmap as a JPEG, registers it with
     * MediaStore and delivers both.
     */
    private void savePhoto(Intent data) {
        if(data==null){
        	mActivity.showToast("本地图片获取失败");
        	return;
        }
        Bitmap showBitmap;
        showBitmap=data.getParcelableExtra("data");

        if(showBitmap==null){
        	mActivity.showToast("本地图片获取失败");
        	return;
        }else if(showEditPage(showBitmap, null))
                return;

        FileOutputStream out;
        File tmpCutFile=null;
        try {  
	        ContentValues values=new ContentValues();
	        String sdFilePath=Environment.getExternalStorageDirectory()+"/dgss/Image/";
	        File filePath=new File(sdFilePath);
	        if(!filePath.exists())
	        	filePath.mkdirs();
	        tmpCutFile = new File(filePath, "dgss_head" + String.valueOf(System.currentTimeMillis()) + ".jpg");  
            // If writing fails, the catch nulls tmpCutFile, so the bitmap is still delivered, with
            // a null path.
            if (tmpCutFile != null) {
                out = new FileOutputStream(tmpCutFile);
                showBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                
                values.put(Images.ImageColumns.DATA, tmpCutFile.getPath());
                values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
                mActivity.getMyContext().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            } 
        } catch (Exception e) {  
        	tmpCutFile=null;
        }  
        
    	updataPic(showBitmap, tmpCutFile==null?null:tmpCutFile.getAbsolutePath());
    }
    /**
     * Turns a camera result into a bitmap and path. When mImageCaptureUri is set, the file is
     * registered with MediaStore first and then either decoded (show true) or left for the caller
     * to crop (show false).
     */
    private void treatIphoto(int resultCode,Intent data,boolean show){
    	Bitmap bit=null;
    	String filepath=null;
		switch (resultCode) {//resultCode为回传的标记，回传的是RESULT_OK
		case Activity.RESULT_OK:
			if(mImageCaptureUri==null){
				if(data!=null)
					bit=showView(data.getExtras());
				else
					bit=showView(null);
			}else{//将拍摄的照片显示出来
				ContentValues values=new ContentValues();
				File tmp=new File(mImageCaptureUri.getPath());
				// A zero-length file means the camera wrote nothing, so the file is deleted and
				// photoUri stays null.
				if(tmp.exists()&&tmp.length()>0){
					values.put(Images.ImageColumns.DATA, mImageCaptureUri.getPath());
					values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
					photoUri=mActivity.getMyContext().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
					filepath=tmp.getAbsolutePath();
				}else if(tmp.exists())
					tmp.delete();
				if(show)
					if(data!=null)
						bit=showView(data.getExtras());
					else
						bit=showView(null);
				else
					return;
			}
			break;
		case Activity.RESULT_CANCELED:
			mActivity.showToast("取消拍照");
			break;
		default:
			mActivity.showToast("拍照异常");
			break;
		}
		// The editor receives mImageCaptureUri's path whether or not it was registered. The
		// listener only gets filepath, which is set only after a successful registration.
		String path=null;
		if(mImageCaptureUri!=null)
			path=mImageCaptureUri.getPath();
		if(showEditPage(bit, path))
			return;
		updataPic(bit, filepath);
    }
    /**
     * Prefers decoding the full-size image from photoUri. If that yields nothing, it falls back to
     * the camera's "data" extra when extras exist, and shows a toast if both fail.
     */
    private Bitmap showView(Bundle extras) {  
    	//获取照片  
    	Bitmap showBitmap=BitmapCompressor.decodeBitmap(mActivity.getMyContext(), photoUri, true, 1024, 1024,false);
    	if(showBitmap==null&&extras!=null)
    		showBitmap = (Bitmap)extras.get("data");  
    	if(showBitmap==null)
    		mActivity.showToast("拍照失败");
    	return showBitmap;
    } 
    /**
     * Requests a square 1:1 crop scaled to 360 by 360 under code 1. A null Uri launches nothing.
     */
    private void cutPhoto(Uri uri) {  
        if (uri != null) {  
            Intent intent = new Intent("com.android.camera.action.CROP");  
            intent.setDataAndType(uri, "image/*");  
            intent.putExtra("scale", true);  
            intent.putExtra("aspectX", 1);  
            intent.putExtra("aspectY", 1);  
            intent.putExtra("outputX", 360);  
            intent.putExtra("outputY", 360);  
            intent.putExtra("return-data", true);  
            mActivity.getMyContext().startActivityForResult(intent, REQUEST_CODE_STAR_CUT_PHOTO);  
        }  
    }  
    
    /**
     * Resolves a content Uri to the DATA column's file path. An empty cursor makes getString
     * throw, which is caught, so both that case and an empty string give null.
     */
    private String getPath(Uri selectedImageUri) {  
    	String filename=null;
        if(selectedImageUri == null) {  
        	mActivity.showToast("文件地址错误！！");
        	finish();
        }else{
        	Cursor cursor = mActivity.getMyContext().getContentResolver().query(selectedImageUri,null, null, null,null);  
        	if (cursor != null) {  
        	    cursor.moveToFirst();  
        	    try{  
        	    	filename = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));  
        		}catch(Exception ex){
        			filename=null;
        			}  
        	    cursor.close();
        	}  
        	if(!(filename != null&&!"".equals(filename)))  
        		filename = null;  
        }
		return filename;  
    }

	/**
	 * Handles an uncropped picker result. The bitmap is decoded from the Uri itself, so a null
	 * path from getPath still delivers the image, with a null path.
	 */
	private void showPop(Intent data) {  
		Uri selectedImageUri = data.getData();
		if(selectedImageUri == null) {  
        	mActivity.showToast("文件地址错误！！");
        	finish();
        }else{
            Bitmap showBitmap=BitmapCompressor.decodeBitmap(mActivity.getMyContext(), selectedImageUri, true, 1024, 1024,false);
            if(showBitmap==null){
            	mActivity.showToast("本地图片获取失败");
        		return;
            }
            String filePath=getPath(selectedImageUri);
            if(showEditPage(showBitmap, filePath))
            	return;
            updataPic(showBitmap, filePath);	
        }
    }

    private MyFragmentActivity fragmentActivity;
	/**
	 * Caches the bitmap under filePath.hashCode() when a path exists. Without a listener the
	 * bitmap is recycled instead of delivered.
	 */
	private void updataPic(Bitmap bit,String filePath) {
		if(filePath != null)
			fragmentActivity.putCacheBitmap(filePath.hashCode(), bit);
    	if(listener==null)
    		IoUtils.recycle(bit);
    	else
			listener.updataPic(bit, filePath);
	}

	/**
	 * Returns true when the editor takes over. It recycles the given bitmap, so callers must
	 * return without touching it; the fragment reloads the image from filePath. A bitmap without a
	 * path is saved first to obtain one.
	 */
	private boolean showEditPage(Bitmap bit, String filePath) {
		if(!neeEditImg)
			return false;
		if(filePath==null&&bit!=null)
			filePath=mActivity.getImageController().saveBitmap(bit);
		FragmentTransaction ft = this.fragmentActivity.getSupportFragmentManager().beginTransaction();
		EditImageFragment newFragment = new EditImageFragment();
		// Lets the fragment call back into updataPic when the user confirms.
		newFragment.picker = this;
		Bundle arg=new Bundle();
		arg.putString("filePath", filePath);
		newFragment.setArguments(arg);

		ft.add(android.R.id.content,newFragment);
		ft.commit();
		if (bit!=null&&!bit.isRecycled()) {
			bit.recycle();
		}
		return true;
	}

    @Override
    public void onReleaseSource() {

    }

	/**
	 * Full-screen editor that shows the image at imgPath, rotates the display in 90-degree steps,
	 * and on confirm writes the rotated image to a new file before passing it back through picker.
	 */
	public static class EditImageFragment extends MyFragment {

		private checkPicLifeCircle picker;
		private String imgPath;
		private Bitmap bit;
		private View rootView;
		private ImageView imgView;
		/**
		 * Accumulated rotation: plus 90 for each right tap and minus 90 for each left tap.
		 */
		private int degrees;
	
		public EditImageFragment() {

		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle arg = this.getArguments();
			if (arg != null)
				imgPath = arg.getString("filePath");
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fh20_layout_publish_editimg,
					container, false);
			initView();
			return rootView;
		}
	
		private void initView() {
			final View back = rootView.findViewById(R.id.fh_page_back);
			imgView=(ImageView) rootView.findViewById(R.id.fh20_edit_choose_img);
			// The bitmap is reloaded from disk because showEditPage recycled the caller's copy.
			bit=StorageManager.loadBitmap(imgPath, false, 1024, 1024,false);
			if(bit!=null&&!bit.isRecycled()){
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgView.setImageBitmap(bit);
			}
			final View leftRote=rootView.findViewById(R.id.fh20_edit_leftrotate);
			final View rightRote=rootView.findViewById(R.id.fh20_edit_rightrotate);
			final View confirm=rootView.findViewById(R.id.fh20_quanzi_fatie_submit);
			
			View.OnClickListener click=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v==back) {
						EditImageFragment.this.finish();
					} else if(v==leftRote){
						EditImageFragment.this.leftRote();
					} else if(v==rightRote){
						EditImageFragment.this.rightRote();
					} else if(v==confirm){
						// confirm may replace bit and imgPath, so the listener receives the
						// rotated bitmap and its new file.
						EditImageFragment.this.confirm();
						if(picker!=null)
							picker.updataPic(bit, imgPath);
						EditImageFragment.this.finish();
					}
				}
			};
			back.setOnClickListener(click);
			leftRote.setOnClickListener(click);
			rightRote.setOnClickListener(click);
			confirm.setOnClickListener(click);
		}

		private void leftRote() {
			// Only the view's display matrix rotates, around the view centre; the bitmap itself is
			// changed in confirm.
			degrees-=90;
			Matrix m=new Matrix();
			m.setRotate(-90,imgView.getWidth()/2f,imgView.getHeight()/2f);
			imgView.getImageMatrix().postConcat(m);
			imgView.postInvalidate();
		}
		private void rightRote() {
			degrees+=90;
			Matrix m=new Matrix();
			m.setRotate(90,imgView.getWidth()/2f,imgView.getHeight()/2f);
			imgView.getImageMatrix().postConcat(m);
			imgView.postInvalidate();
		}

		private void confirm() {
			// Java's remainder keeps the sign. For example, three right taps and one left give
			// 180, which rotates the image. Four left taps give -360 % 360 = 0, so nothing is
			// rotated and the original file is kept. One left tap stays -90.
			degrees%=360;
			if(degrees==0)
				return;
			Bitmap newbit=IoUtils.rotate(bit,degrees);
			// If rotation gives no new bitmap, the original bit and imgPath are kept.
			if(newbit==null||newbit.isRecycled()||newbit==bit)
				return;
			IoUtils.recycle(bit);
			bit=newbit;
	        FileOutputStream out=null;  
	        File tmpCutFile=null;  
	        String sdFilePath=Environment.getExternalStorageDirectory()+"/dgss/Image/";
	        File filePath=new File(sdFilePath);  
	        if(!filePath.exists())
	        	filePath.mkdirs();
	        tmpCutFile = new File(filePath, "dgss_head" + String.valueOf(System.currentTimeMillis()) + ".jpg");  
			if (tmpCutFile != null) {
				try {
					out = new FileOutputStream(tmpCutFile);
					bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
					// imgPath moves to the new file only after the stream opens. If opening fails,
					// bit is already rotated but imgPath still names the unrotated file.
					imgPath=tmpCutFile.getAbsolutePath();
				}catch(FileNotFoundException e){e.printStackTrace();  
				}finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) { e.printStackTrace();  }
					}
				}
			}
		}
		@Override
		public void onReleaseSource() {
		}
	}
}
