/*
 * Retrofit callback that passes a successful download response to a FileDownloadTask, which writes
 * the body to the target file and then runs onComplete. Unsuccessful responses and failures do
 * nothing.
 */
package app.promo;

import okhttp3.ResponseBody;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadCallback implements Callback<ResponseBody> {

	public final File file;
	public final Runnable onComplete;

	public DownloadCallback(UpdateActivity activity, File file, Runnable onComplete) {
		this.file = file;
		this.onComplete = onComplete;
	}

	@Override
	public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		if (response.isSuccessful()) {
			// The body is copied off the main thread because Retrofit delivers this callback on
			// the activity's main executor.
			UpdateActivity.FileDownloadTask downloadTask = new UpdateActivity.FileDownloadTask(this.file, response.body(), this.onComplete);
			downloadTask.execute();
		}
	}

	@Override
	public void onFailure(Call<ResponseBody> call, Throwable t) {
	}
	
}
