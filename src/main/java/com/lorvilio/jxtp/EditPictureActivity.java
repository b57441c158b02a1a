package com.lorvilio.jxtp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择图片（拍照或相册），按设定的比例居中裁剪并缩放到设定大小，保存后通过 onPictureBack 返回图片路径
 */
public abstract class EditPictureActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private int mAspectX = 1, mAspectY = 1;// 裁剪比例
	private int mOutputX = 180, mOutputY = 180;// 输出大小

	/** 图片处理完成，picPath 为保存后的图片路径 */
	public abstract void onPictureBack(String picPath);

	public void setHeadZoomParam(int aspectX, int aspectY, int outputX, int outputY) {
		mAspectX = aspectX;
		mAspectY = aspectY;
		mOutputX = outputX;
		mOutputY = outputY;
	}

	public void showDefaultHeadFromDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File file = getCameraFile();
							if (file != null) {
								file.delete();
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							}
							startActivityForResult(intent, REQUEST_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, REQUEST_GALLERY);
						}
					}
				}).show();
	}

	/** 拍照结果存放的文件，相机应用需能写入，故放在外部缓存目录；没有外部存储时返回 null */
	private File getCameraFile() {
		File dir = getExternalCacheDir();
		return dir == null ? null : new File(dir, "camera.jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
			return;
		}
		Bitmap bitmap = null;
		try {
			File file = getCameraFile();
			if (requestCode == REQUEST_GALLERY) {
				bitmap = decode(data.getData());
			} else if (file != null && file.exists()) {
				bitmap = decode(Uri.fromFile(file));
			} else if (data != null && data.getExtras() != null) {// 相机只返回了缩略图
				bitmap = (Bitmap) data.getExtras().get("data");
			}
			if (bitmap != null) {
				File head = new File(getFilesDir(), "head_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(head);
				try {
					cropAndScale(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				onPictureBack(head.getAbsolutePath());
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
	}

	/** 解码图片，按输出大小缩小采样以节省内存 */
	private Bitmap decode(Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		while (options.outWidth / (sample * 2) >= mOutputX && options.outHeight / (sample * 2) >= mOutputY) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** 按 mAspectX:mAspectY 居中裁剪，再缩放到 mOutputX x mOutputY */
	private Bitmap cropAndScale(Bitmap src) {
		int width = src.getWidth();
		int height = width * mAspectY / mAspectX;
		if (height > src.getHeight()) {
			height = src.getHeight();
			width = height * mAspectX / mAspectY;
		}
		Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - width) / 2, (src.getHeight() - height) / 2, width, height);
		return Bitmap.createScaledBitmap(crop, mOutputX, mOutputY, true);
	}
}
