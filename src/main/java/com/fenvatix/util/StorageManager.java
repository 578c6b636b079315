/*
 * Reads and writes files on device storage: raw streams, strings in the DataStreamStrings format,
 * JPEG bitmaps and byte arrays, plus bitmap decoding that steps down through smaller sizes.
 * getInstance works out the storage roots once from the application instance and keeps one shared
 * instance. Each save method first calls createFile, which makes missing parent directories and
 * replaces any existing file with an empty one, then writes into it, returning false on failure.
 * The static bitmap loaders decode bounds first and pass them to CommonUtils.computeSampleSize.
 */
package com.fenvatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.privino.cake.MyApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 设备存储（Android 的内部存储和SDcard(包括内存转为SDcard的情况)）存取：文本存取、字节存取、图片存取。
 */
public class StorageManager{

	private static String internalPath;
	private static String externalPath;
	
	/**
	 * This flag is set only after initPaths runs with a non-null context, so a null application
	 * instance leaves it false and the next getInstance call tries again.
	 */
	private static boolean initialized = false;
	
	private static final void initPaths(Context context){
		
		if(!initialized && context!=null)
		{
			String state = Environment.getExternalStorageState();
			
			File file = context.getFilesDir();
			if(file == null)
				file = context.getCacheDir();
			
			internalPath = file.getAbsolutePath();
			
			// Without mounted external storage, the external root points to the internal
			// directory, so getExternalPath still gives a usable location.
			if(Environment.MEDIA_MOUNTED.equals(state)){
				File sdcard = Environment.getExternalStorageDirectory();
				externalPath = sdcard.getAbsolutePath();
			}else{
				externalPath = internalPath;
			}
			
			initialized = true;
		}
	}

	
	
	public final String getExternalPath(){
		return externalPath;
	}
	
	public static StorageManager getInstance(){
		
		if(!initialized){
			initPaths(MyApplication.getInstance());
		}
		
		if(instance == null){
			instance = new StorageManager();
		}
		
		return instance;
	}
	
	private static StorageManager instance;
	
	private StorageManager(){
	}

	public boolean saveStream(String filePath, InputStream stream){//流文件存取
		
		boolean result = false;
		
		if(filePath!=null && stream!=null){
			File f = createFile(filePath);
			
			if(f!=null){
				FileOutputStream os = null;
				try{
					// createFile has already made the file, so this call only returns false. An
					// IOException here or during the copy leaves the result false. Only the output
					// stream is closed here.
					f.createNewFile();
					
					os = new FileOutputStream(f);

					IoUtils.copyStream(stream, os);
					
					os.flush();
					result = true;
					
				}catch(IOException ex){
				}
				finally{
					if(os!=null){
						try{
							os.close();
						}
						catch(Exception nx){
						}
					}
				}
			}			
		}
		
		return result;
	}
	
	public String readText(String path){
		
		// A null path, a missing file and any read or decode error all return null, so callers
		// cannot tell them apart.
		if(path==null)
			return null;
		
		File f = new File(path);
		if( !f.exists() )
			return null;
		
		FileInputStream is = null;
		
		try{
			is = new FileInputStream(f);
			DataInputStream stram = new DataInputStream(is);
			String str = DataStreamStrings.readString(stram);
			if(stram!=null)
				stram.close();
			return str;
		}catch(Exception ex)
		{
			return null;
		}
		finally{
			if(is!=null){
				try{
					is.close();
				}catch(Exception nx){
				}
			}
		}
	}
	
	public boolean saveText(String filePath, String data){
		
		boolean result = false;
		
		if(filePath!=null && data!=null){
			File f = createFile(filePath);
			
			if(f!=null){
				ExtDataOutputStream dos = null;
				FileOutputStream os = null; 

				
				try{
					f.createNewFile();
					
					os = new FileOutputStream(f);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The data is serialized into memory first and then written to the file in one
					// call.
					dos = new ExtDataOutputStream(new BufferedOutputStream(bos, 256));
					
					DataStreamStrings.writeString(dos, data);
					
					// This flush pushes the bytes still held in the 256-byte buffer into bos;
					// without it toByteArray could miss the tail.
					dos.flush();
					os.write(bos.toByteArray());
					result = true;
					
				}catch(IOException ex){
				}
				finally{
					if(dos!=null){
						try{
							dos.close();
						}
						catch(IOException nx){
						}
					}
					
					if(os!=null){
						try{
							os.close();
						}
						catch(IOException nx){
						}
					}
				}
			}			
		}
		
		return result;
	}
	
	public boolean saveBitmap(String filePath,Bitmap bit, int quality){
		
		boolean result = false;
		
		if(filePath!=null && bit!=null && !bit.isRecycled()){
			// Quality is clamped to 50 through 100, so 30 becomes 50 and 120 becomes 100. The
			// output is always JPEG, whatever the file extension.
			if(quality<50)
				quality = 50;
			if(quality>100)
				quality = 100;
			
			File f = createFile(filePath);
			
			if(f!=null){
				FileOutputStream os = null;
				
				try{
					f.createNewFile();
					
					os = new FileOutputStream(f);
					
					bit.compress(Bitmap.CompressFormat.JPEG, quality, os);
					
					os.flush();
					result = true;
					
				}catch(IOException ex){
				}
				finally{
					if(os!=null){
						try{
							os.close();
						}
						catch(IOException nx){
						}
					}
				}
			}			
			
		}
		
		return result;
	}
	
	
	/**
	 * 删除文件
	 * @param f
	 * @return
	 */
	private boolean deleteFile(File f){
		FileOutputStream osdel = null;
		// The result is false only if delete throws; the boolean that File.delete returns is not
		// consulted.
		boolean result =true;
		try{
			f.delete();
		}
		catch(Exception iex){
			result =false;
		}
		finally{
			if(osdel!=null){
				try {
					osdel.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	public byte[] readBytes(String path){
		
		if(path==null)
			return null;
		
		File f = new File(path);
		if( !f.exists() )
			return null;
		
		FileInputStream is = null;
		
		try{
			is = new FileInputStream(f);
			
			// Any read failure falls through to the null return at the end.
			return readStreamBytes(is);
			
		}catch(Exception ex)
		{
			
		}
		finally{
			if(is!=null){
				try{
					is.close();
				}catch(Exception nx){
				}
			}
		}
			
		return null;
	}

	
   public static Bitmap loadBitmap(String path,boolean thunbnail,int widhtWish,int heightWish,boolean needOriginal){

        Bitmap bit = decodeBitmapFromFile(path, thunbnail, widhtWish, heightWish, needOriginal);
        // If the stepped decode gives nothing, which includes a missing file, it retries once
        // through BitmapCompressor with a file URI and 1024 bounds. A null path makes new File
        // throw; that is caught, so null is returned.
        if(bit==null){
        	try {
				File filePath = new File(path);
				Uri ImageUri = Uri.fromFile(filePath);
				bit = BitmapCompressor.decodeBitmap(MyApplication.getInstance(),ImageUri,false,1024,1024,false);
			} catch (Exception e) {
			}
        }
        return bit;
    }
	
    private static Bitmap decodeBitmapFromFile(String path,boolean thunbnail,int widhtWish,int heightWish,boolean needOriginal){
    	if(path==null)
    		return null;

        File f = new File(path);
        if(!f.exists())
        	return null;
        
        Bitmap bt = null;
        // needOriginal tries a full-size decode first; an exception or OutOfMemoryError just moves
        // on to the downsampled attempts.
        if(needOriginal){
            try {
            	bt = BitmapFactory.decodeFile(path);
        		if(bt!=null)
        			return bt;
			} catch (Exception e) {
				e.printStackTrace();
			}catch(OutOfMemoryError ex){
				ex.printStackTrace();
			}
        }
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, and
        // computeSampleSize needs them. The flag is then cleared so later decodes return real
        // bitmaps.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        
        // Attempts run from largest to smallest: the requested size, then 384 by 384 when
        // thunbnail is false and the requested width is over 380, then 300 by 300 as the last try.
        // A width of 0 goes straight to 300.
        if(widhtWish>0){
            bt = decodeFileScaled(path, opts, widhtWish, heightWish);
            if(bt!= null)
            	return bt;
        }
        
        if(!thunbnail){//默认不要特大图，太费内存
            if(widhtWish>0){
               if(widhtWish>380){//要次大图
            	   bt = decodeFileScaled(path, opts, 384, 384);	
               }
            }
        }
        
        if(bt == null){
           //压缩的图太大，降低尺寸勉强
         	bt = decodeFileScaled(path, opts, 300, 300);
        }
    	
    	return bt;
    }
    
    private static Bitmap decodeFileScaled(String path, BitmapFactory.Options opts,int width,int height){

    	// The shared opts object is reused, so each call overwrites inSampleSize. Exceptions and
    	// OutOfMemoryError give null so the caller can try a smaller size.
    	opts.inSampleSize = CommonUtils.computeSampleSize(opts, width, height);
        Bitmap bt = null;
		try {
			bt = BitmapFactory.decodeFile(path, opts);
		} catch (Exception ex ) {
		}catch(OutOfMemoryError ex){
		}
    	
		return bt;
    }
    
    public static Bitmap loadBitmapFromBytes(byte[] datas,boolean thunbnail,int widhtWish,int heightWish,boolean needOriginal) throws Exception{
    	
    	if(datas==null)
    		return null;
    	
        Bitmap bt = null;
        if(needOriginal){
            try {
            	bt = BitmapFactory.decodeByteArray(datas, 0, datas.length);
        		if(bt!=null)
        			return bt;
			} catch(OutOfMemoryError ex){
				ex.printStackTrace();
		    }
        }
        
        // This follows the same order as the file decoder above, but only OutOfMemoryError is
        // caught, so other exceptions reach the caller.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(datas, 0, datas.length, opts);
        opts.inJustDecodeBounds = false;
        
        if(widhtWish>0){
            bt = decodeBytesScaled(datas, opts, widhtWish, heightWish);
            if(bt!= null)
            	return bt;
        }
        
        if(!thunbnail){//默认不要特大图，太费内存
           if(widhtWish>0){
              if(widhtWish>380){
        	     bt = decodeBytesScaled(datas, opts, 384, 384);	
              }
           }
        }
        
        if(bt == null){
           //压缩的图太大，降低尺寸勉强
        	bt = decodeBytesScaled(datas, opts, 300, 300);
        }
        
        return bt;
    }
    
	private static Bitmap decodeBytesScaled(byte[] datas, BitmapFactory.Options opts,int width,int height)throws Exception{
		
		opts.inSampleSize = CommonUtils.computeSampleSize(opts, width, height);
		
        Bitmap bt = null;
		try {
			bt = BitmapFactory.decodeByteArray(datas, 0, datas.length, opts);
		} 
		catch( OutOfMemoryError ex){
		}
    	
		return bt;
    	
	}
	
    public static byte[] readStreamBytes(InputStream is) throws IOException {
        if( is==null) {
            return null;
        }
        // The stream is read in 4096-byte chunks into a growing buffer and is closed even when a
        // read throws; a null stream gives null.
        ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
        try {
            byte[] tmp = new byte[4096];
            int l;
            while((l = is.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
        	is.close();
        }
        return buffer.toByteArray();
    }
    
    public File createFile(String filePath){
    	
    	File f = new File(filePath);
    	
    	File dir = f.getParentFile();
    	
    	// A path with no parent, such as a bare file name, gives null. An existing file at the
    	// path is deleted and an empty one created, so saves overwrite rather than append; null is
    	// returned if either step fails.
    	if(dir == null)
    		f= null;
    	else if(!dir.exists()){
    		dir.mkdirs();
    	}
    	
    	if(f != null){
    		if(!deletePath(filePath)){
    			f = null;
    		}
    		else{
	    		try {
					f.createNewFile();
				} catch (IOException e) {
					f = null;
				}
    		}
    	}
    	
    	return f;
    }
    
    
    /**
     * 删除文件或目录
     * @param delpath
     */
    public boolean deletePath(String delpath){
    	if(delpath==null)
    		return false;
        
        File file=new File(delpath);
        // A missing path counts as deleted. File.delete removes only a single file or an empty
        // directory; deleteRecursive handles trees.
        if(!file.exists())
            return true;
        
        return deleteFile(file);
    }
	
    public boolean deleteRecursive(String delpath){
		if(delpath==null)
    		return false;
        
        File file=new File(delpath);
        if(!file.exists())
            return true;
        
        if(!file.isDirectory()){
             file.delete();
             return true;
        }else{
        	
           // Child paths are joined as strings, so a trailing slash is added once. Children are
           // deleted depth-first before the directory itself. If list returns null, the directory
           // is left in place, and the method returns true either way.
           if(!delpath.endsWith("/"))
              delpath = delpath+"/";
           
           String[] filelist = file.list();
           
           if(filelist!=null){
                for (int i = 0; i < filelist.length; i++) {
                        deleteRecursive(delpath + filelist[i]);
                }
                
                file.delete();
           }
        }
        
        return true;
    }
	

	public long getFileSize(File f){
		long size=0;
		// File lengths are summed through all subdirectories; a null or missing file gives 0, and
		// directories themselves add nothing.
		if(f!=null && f.exists()){
		    
			if(f.isDirectory()){
			     File flist[]=f.listFiles();
			     for (int i = 0; i < flist.length; i++)
			     {
			            if (flist[i].isDirectory())
			            {
			                size=size+getFileSize(flist[i]);
			            }
			            else
			            {
			               
			            	size=size+flist[i].length();
			            }
			     }
		    } else 
		    {
		    	size=f.length();
		    }
		
		}
		
		return size;
	}
	
	
}
