/*
 * Shows notices in a RecyclerView in one of two layouts, picked by the type string:
 * "Horizontalscroll" gives compact cards with a coloured date tab, and any other value gives the
 * list layout. The constructor loads unread notice IDs from the database into a static list, and
 * rows whose ID is in that list get a "new" marker. Tapping a row removes its ID from the list and
 * the database, then opens a dialog with the full notice. That dialog's download button sets
 * fileUrl, fileName and fileExt and starts DownloadFileFromURL, which reads them to save the file
 * under the IMS folder of external storage and then offers to open it.
 */
package com.ixralix.llc.pgei.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.control.UtilFunctions;
import com.ixralix.llc.pgei.databasehelper.DataBaseHelper;
import com.ixralix.llc.pgei.model.NoticeModel;
import com.ixralix.llc.pgei.noticeboard.NoticeBoard;
import com.ixralix.llc.pgei.utilclass.UtilityFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.MyViewHolder> {
    Context context;
    String type;
    ArrayList<NoticeModel> noticeList;
    DataBaseHelper dataBaseHelper;
    /**
     * This list is static, so every adapter instance shares it. Each constructor clears and
     * reloads it, which resets the markers that any other live adapter relies on.
     */
    public static ArrayList<String> newNoticesList = new ArrayList<>();
    UtilFunctions utilFunctions;
    ProgressDialog pDialog;
    /**
     * Set by the download button just before the task starts and read by the task afterwards. The
     * task reads fileName when it writes the file, and fileName and fileExt again when it opens
     * the file, so they always hold the values from the most recent click.
     */
    String fileUrl,fileName,fileExt;

    public NoticeAdapter(Context context, ArrayList<NoticeModel> noticeList, String type) {
        this.context = context;
        this.type = type;
        this.noticeList = noticeList;
        dataBaseHelper = new DataBaseHelper(context);
        utilFunctions = new UtilFunctions();
        // Must run after dataBaseHelper is assigned, because it queries through that helper.
        getNewNotices();

    }
    /**
     * In horizontal mode this array is indexed by row position, so that mode expects at most nine
     * rows. Positions 0 to 7 alternate between two colours, and position 8 is transparent.
     */
    int[] color = {R.color.labelColor,R.color.nav_selecteditem_bg,R.color.labelColor,R.color.nav_selecteditem_bg
            ,R.color.labelColor,R.color.nav_selecteditem_bg,R.color.labelColor,R.color.nav_selecteditem_bg,R.color.transparent_color};
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_notice_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // This is a case-sensitive match, so any other spelling falls through to the list layout.
        if (type.equals("Horizontalscroll")) {
            // This only ever makes the marker visible. Binding never hides it again for ordinary
            // rows, so the click handler hides it directly.
            for(int k=0; k<newNoticesList.size(); k++){
                if(noticeList.get(position).noticeID.equals(newNoticesList.get(k))){
                    holder.img.setVisibility(View.VISIBLE);
                }
            }
            holder.txtHomeNoticeDate.setBackgroundResource(color[position]);
            // A row whose title equals "View All", ignoring case, is a sentinel. It is styled as a
            // plain button with the type, date, divider and marker hidden, and clicking it opens
            // NoticeBoard instead of a notice dialog.
            if(noticeList.get(position).title.equalsIgnoreCase("View All")){
                holder.txtHomeNoticeTitle.setText("View all");
                holder.txtHomeNoticeTitle.setTextSize(14);
                holder.txtHomeNoticeTitle.setTextColor(Color.WHITE);
                holder.txtHomeNoticeTitle.setPadding(20,50,20,0);
                holder.txtHomeNoticetype.setVisibility(View.GONE);
                holder.txtHomeNoticeDate.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
                holder.img.setVisibility(View.GONE);
                holder.card_view.setBackgroundResource(color[position]);
                holder.card_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            }
            else {
                try {
                    String createDate = noticeList.get(position).startdate;
                    // The start date must look like "05 Mar , 2021", with the literal " , "
                    // included and an English month name whatever the device's language. When
                    // parsing fails, the exception is logged and the date text is left as it was.
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM , yyyy", Locale.ENGLISH);
                    Date date = format.parse(createDate);
                    // Unlike the parser above, this output format uses the device's default
                    // locale, so the month name follows the device language. The pattern's
                    // trailing space also ends up in the text.
                    SimpleDateFormat monthFormate = new SimpleDateFormat("MMM yyyy ");
                    String monthString = monthFormate.format(date);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int dayNumber = cal.get(Calendar.DAY_OF_MONTH);
                    // For "05 Mar , 2021" on an English device, dayNumber is 5 and the text
                    // becomes 5, then the suffix returned by getDayOfMonthSuffix(5), then " Mar
                    // 2021 ".
                    holder.txtHomeNoticeDate.setText(dayNumber + utilFunctions.getDayOfMonthSuffix(dayNumber) + " " + monthString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This runs for the sentinel row too, so it replaces the "View all" set above with the
            // title exactly as stored.
            holder.txtHomeNoticeTitle.setText(Html.fromHtml(noticeList.get(position).title));
            holder.txtHomeNoticetype.setText(Html.fromHtml(noticeList.get(position).noticeType.toUpperCase()));
        } else {

            // List mode marks new notices with an animated GIF loaded through Glide, instead of
            // the static image used in horizontal mode.
            for (int k = 0; k < newNoticesList.size(); k++) {
                if (noticeList.get(position).noticeID.equals(newNoticesList.get(k))) {
                    holder.newImgIcon.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.raw.newstar).asGif().into(holder.newImgIcon);
                }
            }
            holder.txtTitle.setText(Html.fromHtml(noticeList.get(position).title));
            try {
                String createDate = noticeList.get(position).startdate;
                // The same parse-and-reformat as the horizontal branch: an English "dd MMM , yyyy"
                // input becomes the day, its suffix and the month and year in the device locale.
                // On failure the date text is left unchanged.
                SimpleDateFormat format = new SimpleDateFormat("dd MMM , yyyy", Locale.ENGLISH);
                Date date = format.parse(createDate);
                SimpleDateFormat monthFormate = new SimpleDateFormat("MMM yyyy ");
                String monthString = monthFormate.format(date);


                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int dayNumber = cal.get(Calendar.DAY_OF_MONTH);
                holder.txtDate.setText(dayNumber + utilFunctions.getDayOfMonthSuffix(dayNumber) + " " + monthString);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the title, the type is set as plain text here, without HTML parsing.
            holder.txtType.setText(noticeList.get(position).noticeType);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // Required because displayNotice calls setTextAlignment, which needs API 17.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                if(noticeList.get(position).title.equalsIgnoreCase("View All")){
                    Intent intent = new Intent(context, NoticeBoard.class);
                    context.startActivity(intent);
                }else {
                    // deleteNewNoticeID calls notifyDataSetChanged, but binding never hides
                    // markers, so the next two lines hide them on this holder by hand.
                    deleteNewNoticeID(noticeList.get(position).noticeID);
                    displayNotice(position);
                    holder.newImgIcon.setVisibility(View.GONE);
                    holder.img.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. RecyclerView therefore never
        // reuses a holder for a different position, so marker visibility and the sentinel styling
        // cannot leak into other rows. onCreateViewHolder ignores this value.
        return position;
    }

    @Override
    public int getItemCount() {

        return noticeList.size();

    }

    /**
     * Column 1 of the notices cursor holds the notice ID. The cursor is closed once read. An
     * SQLException leaves the list partly filled or empty.
     */
    private void getNewNotices() {
        // Cleared first so that reloading does not add duplicate IDs.
        newNoticesList.clear();
        try {
            Cursor cursor = dataBaseHelper.getNotices();
            if (cursor.moveToFirst()) {
                do {
                    newNoticesList.add(cursor.getString(1));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void deleteNewNoticeID(String id) {
        // Removes only the first matching entry. Deleting the ID from the database as well keeps
        // it from coming back on the next getNewNotices.
        newNoticesList.remove(id);
        dataBaseHelper.deleteNotice(id);
        notifyDataSetChanged();
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void displayNotice(final int position) {
        // Opening any notice cancels all of the app's notifications, not just the one for this
        // notice.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_display_notice);

        // Copies the dialog window's current attributes and changes only the size, so the dialog
        // fills the screen width and is as tall as its content.
        WindowManager.LayoutParams lParam = new WindowManager.LayoutParams();
        lParam.copyFrom(dialog.getWindow().getAttributes());
        lParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lParam);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        TextView txtNoticeFor = (TextView) dialog.findViewById(R.id.txtNoticeFor);
        TextView txtType = (TextView) dialog.findViewById(R.id.txtType);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        Button btnDownlaod = (Button) dialog.findViewById(R.id.btnDownlaod);
        TextView txtSartDate = (TextView) dialog.findViewById(R.id.txtSartDate);
        TextView txtbranch = (TextView) dialog.findViewById(R.id.txtBranchName);
        Button btnclose = (Button) dialog.findViewById(R.id.btnClose);
        View lastview = (View) dialog.findViewById(R.id.lastView);
        btnclose.setVisibility(View.GONE);

        LinearLayout quizLayout = (LinearLayout) dialog.findViewById(R.id.quizLayout);
        // The same layout serves the quiz dialog in Quizadapter. Here the quiz section is hidden
        // and the notice section is left visible.
        quizLayout.setVisibility(View.GONE);

        // Lets a long message scroll inside its TextView instead of stretching the dialog.
        txtMessage.setMovementMethod(new ScrollingMovementMethod());

        txtTitle.setText(Html.fromHtml(noticeList.get(position).title));
        txtMessage.setText(Html.fromHtml(noticeList.get(position).notice));
        txtNoticeFor.setText(noticeList.get(position).noticefor);
        txtType.setText(noticeList.get(position).noticeType);
        txtSartDate.setText(noticeList.get(position).startdate);

        // The literal string "null" marks a notice with no branch. In that case the branch text
        // and the separator view below it are both hidden.
        if (noticeList.get(position).branchName.equals("null")) {
            txtbranch.setVisibility(View.GONE);
            lastview.setVisibility(View.GONE);
        } else {
            txtbranch.setText(noticeList.get(position).branchName);
        }
        // An empty image hides the view, but the URL below is still built and loaded into it.
        if (noticeList.get(position).image.isEmpty())
            imageView.setVisibility(View.GONE);
        String imgUrl;
        // Values containing "s3.amazonaws" are used as complete URLs. Anything else is treated as
        // a path under AppData.baseUrl + "admin/"; for example, "img/a.jpg" becomes baseUrl +
        // "admin/img/a.jpg".
        if(noticeList.get(position).image.contains("s3.amazonaws")){
            imgUrl = noticeList.get(position).image;
        }else {
             imgUrl = AppData.baseUrl + "admin/" + noticeList.get(position).image;
        }

        Glide.with(context).load(imgUrl).placeholder(R.drawable.appicon).into(imageView);

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppData.noticeDisplaying = false;
            }
        });

        // With no attachment, the button is hidden and the start date is right-aligned to take its
        // place.
        if(noticeList.get(position).download.isEmpty()){
            btnDownlaod.setVisibility(View.GONE);
            txtSartDate.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        }
        btnDownlaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("file url",noticeList.get(position).download);
               // Uses the same URL rule as the image: "s3.amazonaws" values are used as they are,
               // and other values are prefixed with AppData.baseUrl + "admin/".
               if(!noticeList.get(position).download.contains("s3.amazonaws")){

                    fileUrl = AppData.baseUrl +"admin/"+noticeList.get(position).download;
                }else{
                 fileUrl = noticeList.get(position).download;
                }
                // Keeps the dot, taken from the last path segment only. For example, ".../a.pdf"
                // gives ".pdf"; a last segment with no dot gives no extension.
                fileExt = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                fileExt = fileExt.contains(".") ? fileExt.substring(fileExt.lastIndexOf(".")) : "";
                // The name is a minute-precision timestamp. Two downloads in the same minute with
                // the same extension therefore get the same name, and the later one overwrites the
                // earlier file.
                fileName = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                fileName = "notice"+fileName+fileExt;
                new DownloadFileFromURL().execute(fileUrl);
            }
        });
        dialog.show();
    }

    /**
     * This is an inner class, so it uses the adapter's context, pDialog, fileName and fileExt. The
     * background step returns the URL on success and null on failure, and onPostExecute only
     * checks the result for null.
     */
    class DownloadFileFromURL extends AsyncTask<String, Integer, String> {


        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the adapter field so that onProgressUpdate and onPostExecute
            // can reach it on the UI thread.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Downloading... Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it while the download is running.
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Returns -1 when the server gives no length; no progress is shown then.
                int fileLength = connection.getContentLength();

                // Opens a second connection with openStream; the one connected above is used only
                // for its length. Both streams are closed on success and on failure alike.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(getSaveFilePath(fileName))) {
                    // The file is copied in 1024-byte chunks, and each chunk triggers a progress
                    // update when the length is known.
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // For example, 512 of 2048 bytes gives 25.
                        if (fileLength > 0) {
                            publishProgress((int) ((total * 100) / fileLength));
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                // The URL is returned only as a non-null success marker.
                return f_url[0];

            } catch (Exception e) {
                // Any failure is logged and gives null, which onPostExecute reports as a failed
                // download.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The maximum is reset to 100 on every update, matching the percentage sent from
            // doInBackground.
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgress(progress[0]);
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // The progress dialog is dismissed first, whether the download succeeded or failed.
            pDialog.dismiss();
            if (file_url == null) {
                Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
                return;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Download complete");
            dialog.setMessage(fileName + " is saved in internal storage." + " " + "Do you want to open");
            dialog.setPositiveButton("Open", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // Rebuilds the same path that getSaveFilePath wrote to: the IMS folder
                        // under the external storage root.
                        File file = new File(Environment.getExternalStorageDirectory().getPath(), "/IMS/" + fileName);
                        // FileProvider only accepts files under the paths configured for this
                        // authority, so the IMS folder must be covered there. Otherwise this
                        // throws, and the outer catch shows the toast.
                        Uri uri = FileProvider.getUriForFile(context, "com.ixralix.llc.pgei.provider", file);

                        MimeTypeMap myMime = MimeTypeMap.getSingleton();

                        // MimeTypeMap expects the extension without its dot. It returns null for
                        // an unknown or empty extension, and then the intent carries no type.
                        String mimeType = myMime.getMimeTypeFromExtension(fileExt.replace(".", ""));

                        Log.e("file path", uri.toString());
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.setDataAndType(uri, mimeType);
                        // Lets the receiving app read the content URI, which it otherwise could
                        // not access.
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent intent = Intent.createChooser(newIntent, "Open File");
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "No Activity found to handle Intent", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Dismissal is handled by AlertDialog itself, so the listener has nothing to do.
            dialog.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }

    }

    /**
     * Creates the IMS folder under the external storage root if it does not exist; mkdirs returns
     * false when it already exists, and that result is ignored. Used by doInBackground for the
     * output file.
     */
    public static File getSaveFilePath(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), "IMS");
        file.mkdirs();
        return new File(file, name);
    }


    /**
     * One layout contains both the list and horizontal sections. The constructor shows one of them
     * based on the adapter's type, which is fixed for the adapter's lifetime.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtDate, txtType,txtHomeNoticeDate,txtHomeNoticeTitle,txtHomeNoticetype;
        ImageView newImgIcon,img;
        LinearLayout noticeListLayout,scrollNoticeLayout;
        CardView card_view;
        LinearLayout linearLayout;
        View line;
        public MyViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtType = (TextView) view.findViewById(R.id.txtType);
            newImgIcon = (ImageView) view.findViewById(R.id.newImgIcon);
            img = view.findViewById(R.id.img);
            noticeListLayout = (LinearLayout) view.findViewById(R.id.noticeListLayout);
            scrollNoticeLayout = view.findViewById(R.id.scrollNoticeLayout);
            txtHomeNoticeDate  = view.findViewById(R.id.txtHomeNoticeDate);
            txtHomeNoticeTitle = view.findViewById(R.id.txtHomeNoticeTitle);
            txtHomeNoticetype = view.findViewById(R.id.txtHomeNoticetype);
            card_view = view.findViewById(R.id.card_view);
            linearLayout = view.findViewById(R.id.linearLayout);
            line = view.findViewById(R.id.line);
            // The divider starts hidden for every row. Binding only ever hides it again, for the
            // sentinel row.
            line.setVisibility(View.GONE);


            if (type.equals("Horizontalscroll")){
                // In horizontal mode, the card width comes from the two width helpers rather than
                // from the layout, so the scroll shows cards of a fixed width.
                card_view.setLayoutParams(new LinearLayout.LayoutParams(AppData.convertDpToPixel(UtilityFunctions.getWidthPixel(context),context),LinearLayout.LayoutParams.WRAP_CONTENT));
                scrollNoticeLayout.setVisibility(View.VISIBLE);
                noticeListLayout.setVisibility(View.GONE);
            }
        }
    }
}
