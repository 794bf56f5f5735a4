/*
 * Image view that loads its bitmap through ImageManager using an ImageTask built from the view's
 * own settings. When no bitmap comes back it shows a default resource. The public requestImage
 * methods build a task, and the private one copies every setting into it, stores it and applies
 * the result through setImageBitmapMatrix. onDraw, when the shown bitmap has been recycled, and
 * notifyBroadcast, when a matching task is announced, both call getImage. getImage asks again for
 * a copy of the stored task that reads from memory only.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.manager.BroadcastListener;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.FileTask.FileType;
import com.renrarix.xxt.util.network.downloads.FileTask.ShowType;
import com.renrarix.xxt.util.network.downloads.image.ImageManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.downloads.image.ImageTask.GetType;
import com.renrarix.xxt.util.network.downloads.image.ImageTask.ImageType;
import com.renrarix.xxt.util.normal.StringUtil;

public class DynamicImageView extends ImageView implements BroadcastListener
{
	private Context mContext;
	
	private int mFixWidth;

	private Paint		mPaint;

	/**
	 * Static, so one bitmap is shared by every instance, and any instance's detach recycles it.
	 */
	private static Bitmap	mBitmapProgress;

	private float		mProgressTextSize;

	private ScaleType	mScaleType;

	
	/**
	 * Copied into each task; defaults to true.
	 */
	private boolean mNeedToken = true;

	private Bitmap		mSrcBitmap;

	private ShowType	mShowType;

	private GetType		mGetType;

	private FileType	mFileType;

	private ImageType	mImageType;
	
	private boolean		mReload;
	
	private float		mAngle;

	private float		mThumbnailWidth;
	
	private float		mThumbnailHeight;
	
	private int			mDefaultSrcResId;
	
	/**
	 * The last requested task; reloads and broadcast matching depend on it.
	 */
	private ImageTask	mImageTask;

	public ScaleType getScaleTypes()
	{
		return mScaleType;
	}

	public void setScaleTypes(ScaleType scaleType)
	{
		mScaleType = scaleType;
	}

	public Bitmap getSrcBitmap()
	{
		return mSrcBitmap;
	}

	public boolean isNeedToken()
	{
		return mNeedToken;
	}

	public void setNeedToken(boolean needToken)
	{
		mNeedToken = needToken;
	}
	
	public int getFixWidth()
	{
		return mFixWidth;
	}

	public void setFixWidth(int fixWidth)
	{
		mFixWidth = fixWidth;
	}

	public void setShowType(ShowType showType)
	{
		mShowType = showType;
	}

	public void setGetType(GetType getType)
	{
		mGetType = getType;
	}

	public void setFileType(FileType fileType)
	{
		mFileType = fileType;
	}

	public void setImageType(ImageType imageType)
	{
		mImageType = imageType;
	}


	public void setReload(boolean reload)
	{
		this.mReload = reload;
	}

	public void setAngle(float angle)
	{
		this.mAngle = angle;
	}

	public void setThumbnailWidth(float thumbnailWidth)
	{
		this.mThumbnailWidth = thumbnailWidth;
	}
	
	public void setThumbnailHeight(float thumbnailHeight)
	{
		this.mThumbnailHeight = thumbnailHeight;
	}

	public void setDefaultSrcResId(int resId)
	{
		mDefaultSrcResId = resId;
	}
	
	public DynamicImageView(Context context)
	{
		this(context, null);
	}

	public DynamicImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DynamicImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		mPaint = new Paint();
		mShowType = ShowType.NONE;
		mGetType = GetType.INTERNET;
		mFileType = FileType.IMAGE;
		mImageType = ImageType.NORMAL;
		mReload = false;
		mAngle = 0.04f;
		mThumbnailWidth = 150;
		mThumbnailHeight = 150;
		// -1 means no default image; the checks below treat any value of zero or less as none.
		mDefaultSrcResId = -1;
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		
		mProgressTextSize =
				context.getResources().getDimensionPixelSize(R.dimen.size10);

		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mProgressTextSize);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();


		if((mBitmapProgress != null) && !mBitmapProgress.isRecycled())
		{
			mBitmapProgress.recycle();
		}
	}

	public void requestImage(String imagePath)
	{
		// Empty paths are ignored, leaving the current image in place.
		if(StringUtil.isEmpty(imagePath))
		{
			return;
		}
		
		ImageTask imageTask = new ImageTask(imagePath);
		
		requestImage(imageTask);
	}
	
	public void requestImage(String fileId, String expand)
	{
		if(StringUtil.isEmpty(fileId))
		{
			return;
		}
		
		ImageTask imageTask = new ImageTask(fileId, expand);
		// This switch lasts, so later one-argument requests from this view also use FILE.
		mGetType = GetType.FILE;
		
		requestImage(imageTask);
	}
	
	public void clearImage(String fileId, String expand)
	{
		ImageManager.clearBitmap(new ImageTask(fileId, expand));
	}
	
	private void requestImage(ImageTask imageTask)
	{
		if(imageTask == null)
		{
			return;
		}

		// Settings are read when the request is made, so setters must be called before
		// requestImage.
		imageTask.setFileType(mFileType);
		imageTask.setGetType(mGetType);
		imageTask.setReload(mReload);
		imageTask.setAngle(mAngle);
		imageTask.setThumbnailWidth(mThumbnailWidth);
		imageTask.setThumbnailHeight(mThumbnailHeight);
		imageTask.setImageType(mImageType);
		imageTask.setShowType(mShowType);
		imageTask.setNeedToken(mNeedToken);
		imageTask.setFixWidth(mFixWidth);
		mImageTask = imageTask;
		
		// A null result is handled by setImageBitmapMatrix, which shows the default resource.
		mSrcBitmap = ImageManager.requestImage(mContext, imageTask);
		
		setImageBitmapMatrix();
	}
	
	public void setImageBitmapNull()
	{
		// Clearing the task stops onDraw and broadcasts from reloading the old image.
		mImageTask = null;
		
		if(mDefaultSrcResId > 0)
		{
			setImageResource(mDefaultSrcResId);
		}
		else
		{
			setImageBitmap(null);
		}
	}
	
	public void setImageBitmapMatrix()
	{
		if((mSrcBitmap != null) && !mSrcBitmap.isRecycled())
		{
			if(mImageType == ImageTask.ImageType.FIXWIDTH)
			{
				float oldWidth = (float) mSrcBitmap.getWidth();
				// Scales the bitmap to mFixWidth; a 300×200 bitmap with mFixWidth 600 gives ratio
				// 2 and a view height of 400.
				float ratio = mFixWidth / oldWidth;
				Matrix newMatrix = new Matrix();
				newMatrix.setScale(ratio, ratio);
				setImageMatrix(newMatrix);
				
				// The view needs layout params here, for example once it has been added to a
				// parent.
				getLayoutParams().height = (int) (mSrcBitmap.getHeight() * ratio);
			}
		}
		
		if(mSrcBitmap == null)
		{
			if(mDefaultSrcResId > 0)
			{
				setImageResource(mDefaultSrcResId);
			}
			else
			{
				setImageBitmap(null);
			}
		}
		else
		{
			// The image matrix only takes effect with the MATRIX scale type, so mScaleType should
			// be MATRIX for FIXWIDTH images.
			if(mScaleType != null)
			{
				setScaleType(mScaleType);
			}
			
			setImageBitmap(mSrcBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// reload from memory when the shown bitmap has been recycled
		if((mSrcBitmap != null) && mSrcBitmap.isRecycled())
		{
			// With a recycled bitmap and no task to reload from, drawing is skipped entirely.
			if(mImageTask == null)
			{
				return;
			}
			
			getImage();
		}
		
		super.onDraw(canvas);
	}

	private void getImage()
	{
		// A copy is used so the stored task keeps its own get type and reload flag for later
		// equality checks.
		ImageTask imageTask = mImageTask.copy();
		// Reads only from memory and never forces a reload.
		imageTask.setGetType(GetType.RAM);
		imageTask.setReload(false);
		mSrcBitmap = ImageManager.requestImage(mContext, imageTask);
		
		setImageBitmapMatrix();
	}

	@Override
	public void notifyBroadcast(Message msg)
	{
		int what = msg.what;

		switch(what)
		{
			case BroadcastManager.ACTION_IMAGE_REQUEST:
			{
				ImageTask imageTask = (ImageTask) msg.obj;
				
				// Reloads only when the broadcast task equals this view's current task, as decided
				// by ImageTask.equals.
				if((mImageTask != null) && mImageTask.equals(imageTask))
				{
					getImage();
				}
				
				break;
			}
		}
	}
}
