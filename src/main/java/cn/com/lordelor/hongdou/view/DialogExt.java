/*
 * Shows the new-version dialog and drives the APK download behind its positive button. The first
 * tap downloads into App.getApkDir() through HD.FHttp and shows a percentage on the button.
 * Success stores apkFile and starts the system installer, while failure restores the button and
 * shows a tip. The downloading flag drops repeat taps during a transfer, and a later tap with the
 * file still on disk installs it directly. A forced update has no later button and cannot be
 * cancelled, so the dialog stays up after the download.
 */
package cn.com.lordelor.hongdou.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.VersionVo;
import cn.com.lordelor.hongdou.http.HttpCallBack;

import java.io.File;

import org.apache.http.HttpResponse;

/**
 * 对话框：新版本提示。点“立即更新”下载安装包到App.getApkDir()，完成后交给系统安装；强制更新时对话框不能取消。
 */
public class DialogExt {

	private Context context;
	private AlertDialog updateDialog;
	private boolean downloading;
	// 已下载完成的安装包
	private File apkFile;

	public DialogExt(Context context) {
		this.context = context;
	}

	/**
	 * 显示新版本对话框：版本名与更新日志
	 */
	public void showAlertDialogForUpdate(final VersionVo vo) {
		// One dialog per instance: a previous one still showing is closed, and apkFile is cleared
		// so that the new version is fetched afresh.
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		apkFile = null;
		final boolean isForce = vo.getIsforce() == 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.update_title, vo.getVersion_name()));
		builder.setMessage(TextUtils.isEmpty(vo.getUpdate_log()) ? "" : vo.getUpdate_log());
		// 按钮的点击在显示后重新设置，下载时对话框不关闭
		builder.setPositiveButton(R.string.update_now, null);
		if (!isForce) {
			builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.setCancelable(!isForce);
		updateDialog = builder.create();
		updateDialog.setCanceledOnTouchOutside(!isForce);
		updateDialog.show();
		// getButton returns the button only after show() has run. Replacing its listener here
		// bypasses the dialog's default close-on-click.
		final Button update = updateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已下载过的安装包（强制更新时对话框仍在）直接安装
				if (apkFile != null && apkFile.exists()) {
					install(apkFile);
				} else {
					download(vo, update, isForce);
				}
			}
		});
	}

	/**
	 * 下载安装包，完成后打开安装界面
	 */
	private void download(VersionVo vo, final Button update, final boolean isForce) {
		if (downloading) {
			return;
		}
		if (TextUtils.isEmpty(vo.getAddress()) || App.getApkDir() == null) {
			TipUtils.ShowShort(R.string.update_failed);
			return;
		}
		File dir = App.getApkDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name carries the version name, so version 2.1 is saved as hongdou-2.1.apk and
		// different versions do not share a file.
		String target = new File(dir, "hongdou-" + vo.getVersion_name() + ".apk").getAbsolutePath();
		downloading = true;
		update.setEnabled(false);
		update.setText(context.getString(R.string.update_downloading, 0));
		HD.FHttp.download(vo.getAddress(), target, false, new HttpCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				if (count > 0) {
					// count is the total size. Multiplying before dividing keeps integer
					// precision: 500000 of 2000000 bytes gives 25. The count > 0 check skips
					// unknown sizes and avoids division by zero.
					update.setText(context.getString(R.string.update_downloading, (int) (current * 100 / count)));
				}
			}

			@Override
			public void onSuccess(HttpResponse response, File file) {
				super.onSuccess(response, file);
				downloading = false;
				// A null file takes the same path as onFailure: the button is re-enabled and the
				// failure tip is shown.
				if (file == null) {
					onFailed(update);
					return;
				}
				apkFile = file;
				update.setEnabled(true);
				update.setText(R.string.update_install);
				// 非强制更新时下载完即关闭对话框
				if (!isForce && updateDialog != null && updateDialog.isShowing()) {
					updateDialog.dismiss();
				}
				install(file);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				downloading = false;
				onFailed(update);
			}
		});
	}

	private void onFailed(Button update) {
		update.setEnabled(true);
		update.setText(R.string.update_now);
		TipUtils.ShowShort(R.string.update_failed);
	}

	/**
	 * 交给系统安装器
	 */
	private void install(File apk) {
		// ACTION_VIEW with the package-archive MIME type opens the installer. NEW_TASK is required
		// because context need not be an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
