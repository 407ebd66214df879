/*
 * Shows a league's teams as list rows, each with a jersey image, team name and owner, and
 * highlights the row whose owner is the league administrator. When the logged-in user is that
 * administrator, rows are enabled and rowClick opens a popup menu whose items depend on the
 * tournament state: make another owner admin, set a team bonus/malus, or delete a team. Each
 * confirmed action POSTs JSON carrying the admin credentials through the shared Volley queue.
 * After a successful admin change or delete, the league info is reloaded, then the local list is
 * trimmed or reordered and the view refreshed. mLeagueInfo is the shared state: row enabling, the
 * menu and the row highlighting all compare owners against its admin, and it is replaced after
 * those reloads.
 */
package com.telverio.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telverio.CustomApplication;
import com.telverio.business.CustomDialog;
import com.telverio.business.Utils;
import com.telverio.connector.ClientTask;
import com.telverio.gui.BaseActivity;
import com.telverio.gui.LoginActivity;
import com.telverio.gui.MainActivity;
import com.telverio.matiasma.gui.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageTeamsAdapter extends BaseAdapter {

    /**
     * Same list object the caller passed in; it is mutated in place (remove, move to front) after
     * server calls, so the caller sees those changes too.
     */
    private ArrayList<ManageTeamsColumns> list;
    /**
     * Jersey drawables indexed by each row's getMaglia() value.
     */
    private TypedArray maglie;
    private LayoutInflater mInflater;
    /**
     * Replaced with freshly loaded info after a successful admin change or delete, so later admin
     * checks use the new administrator.
     */
    private LoginActivity.LeagueInfo mLeagueInfo;
    private final BaseActivity mActivity;
    /**
     * Sent as the "admin" field of every request and compared case-insensitively with the league
     * admin to decide whether rows are interactive.
     */
    private String user;
    private String password;
    /**
     * Not used for display here; only handed on to LoginActivity.showTournamentNotStartedMenu
     * after a reload.
     */
    private CustomDialog mainTeamDialog;

    /**
     * Caches a row's child views so recycled rows skip findViewById; position records the last
     * position bound into the row.
     */
    private static class ColumnsViewHolder {
        public int position;
        public ImageView imgLogo;
        public TextView txtNome;
        public TextView txtOwner;
        public ImageView btnMakeAdmin;
        public TableLayout layout;
    }

    public ManageTeamsAdapter(BaseActivity activity, LoginActivity.LeagueInfo leagueInfo, String user, String password, ArrayList<ManageTeamsColumns> list, CustomDialog mainTeamDialog) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        maglie = mActivity.getResources().obtainTypedArray(R.array.maglie);
        this.list = list;
        this.mLeagueInfo = leagueInfo;
        this.user = user;
        this.password = password;
        this.mainTeamDialog = mainTeamDialog;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ColumnsViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.manage_team_row,
                    parent, false);
            holder = new ColumnsViewHolder();
            holder.layout = convertView.findViewById(R.id.layout);
            holder.imgLogo = convertView.findViewById(R.id.imgLogo);
            holder.txtNome =  convertView.findViewById(R.id.txtNome);
            holder.txtOwner =  convertView.findViewById(R.id.txtOwner);
            holder.btnMakeAdmin =  convertView.findViewById(R.id.btnMakeAdmin);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ColumnsViewHolder) convertView.getTag();
        }
        refreshItem(position, holder);
        return convertView;
    }

    /**
     * Returns true only when the current user is the league admin and a popup was shown; returning
     * false lets the caller treat the click as unhandled.
     */
    public boolean rowClick(View view, final int position) {
        if(user.equalsIgnoreCase(mLeagueInfo.getAdmin())) {
            // Menu ids: 1 = make admin, 2 = set bonus/malus, 3 = delete team
            PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    final ManageTeamsColumns t = list.get(position);
                    // Bonus/malus does not depend on who owns the team, so it is handled before
                    // the owner check below.
                    if(menuItem.getItemId()==2) {
                        showSetTeamBonusMalus(user, password, t.getTeam(), mActivity);
                        return true;
                    }

                    // Make-admin and delete never apply to the administrator's own team; the popup
                    // omits those items for that row, and this check rejects them as well.
                    if(t.getOwner().equalsIgnoreCase(mLeagueInfo.getAdmin())) return false;
                    // Any item other than 2 and 3 is treated as make-admin.
                    final boolean isDelete = (menuItem.getItemId()==3);

                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle(isDelete ? t.getTeam() : t.getOwner())
                            .setMessage(isDelete ? R.string.register_delete_team_message : R.string.register_make_admin_message)
                            .setPositiveButton(isDelete ? R.string.register_btn_delete : R.string.register_btn_conferm, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface senderDialog, int id) {
                                    // One confirmation path serves both actions; isDelete picks
                                    // the endpoint here and the key name for the target owner
                                    // below.
                                    String url = "http://" + mActivity.getString(R.string.server_address) + (isDelete ? "/removeUserFromLeague" : "/changeAdministrator");
                                    JSONObject jsonParams = new JSONObject();
                                    try {
                                        jsonParams.put("admin", user);
                                        jsonParams.put("password", password);
                                        // Owner is sent lowercased, under "user" for a delete or
                                        // "newAdmin" for a transfer.
                                        jsonParams.put(isDelete ? "user" : "newAdmin", t.getOwner().toLowerCase());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    RequestQueue queue = CustomApplication.getRequestQueue();
                                    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject responseObj) {
                                            // The confirmation dialog stays open while the request
                                            // runs and is closed only when a response or error
                                            // arrives.
                                            senderDialog.dismiss();
                                            try {
                                                // A missing "Result" or "Data" key throws
                                                // JSONException and falls through to the generic
                                                // failure snackbar.
                                                boolean result = responseObj.getBoolean("Result");
                                                String data = responseObj.getString("Data");
                                                int textColor = result ? Utils.getColor(mActivity, R.color.register_description_ok) : Utils.getColor(mActivity, R.color.register_description_ko);
                                                if(result) {
                                                    // League info is reloaded asynchronously; the list
                                                    // is changed only when that reload returns non-null
                                                    // info, so a failed reload leaves the list and
                                                    // mLeagueInfo as they were.
                                                    LoginActivity.LeagueInfo.create(mActivity, user, password).setLeagueInfoListener(new LoginActivity.LeagueInfo.LeagueInfoListener() {
                                                        @Override
                                                        public void onDataLoaded(LoginActivity.LeagueInfo info) {
                                                            if(info != null) {
                                                                mLeagueInfo = info;
                                                                if(isDelete) {
                                                                    // Uses the position captured when the menu was
                                                                    // opened, so it assumes the list has not changed
                                                                    // since then.
                                                                    list.remove(position);
                                                                } else if(position > 0) {
                                                                    // The new admin is moved to the top of the list
                                                                    ManageTeamsColumns newAdmin = list.get(position);
                                                                    list.remove(position);
                                                                    list.add(0, newAdmin);
                                                                }
                                                                // Rows are redrawn so highlighting and the admin
                                                                // marker follow the new admin.
                                                                notifyDataSetChanged();
                                                                if(mActivity instanceof MainActivity)
                                                                    mActivity.onReceiveData(null);
                                                                // Passes whether the current user is still the admin
                                                                // according to the reloaded info.
                                                                LoginActivity.showTournamentNotStartedMenu(mActivity, user.equalsIgnoreCase(info.getAdmin()), info, null, mainTeamDialog);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Exception e) { }
                                                    });
                                                }
                                                // Runs right away for both success and failure,
                                                // before the league reload above finishes; textColor
                                                // marks which case it is.
                                                LoginActivity.showDialogMessage(mActivity, mActivity.getString(isDelete ? R.string.register_remove_team : R.string.register_make_admin), data, textColor, null);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                CustomApplication.getInstance().showSnackbar(mActivity, mActivity.getString(R.string.user_request_ko));
                                            }
                                        }
                                    };

                                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            error.printStackTrace();
                                            senderDialog.dismiss();
                                            // Connectivity is checked only after the failure, to
                                            // tell the user whether to blame the network or the
                                            // request.
                                            String error_message = (!ClientTask.IsOnline(mActivity) ? mActivity.getString(R.string.no_internet_connection) + "." : mActivity.getString(R.string.user_request_ko));
                                            CustomApplication.getInstance().showSnackbar(mActivity, error_message);
                                        }
                                    };

                                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParams, successListener, errorListener);
                                    // Timeout and retry count come from CustomApplication
                                    // constants, with Volley's default backoff multiplier.
                                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    queue.add(jsonRequest);
                                }
                            })
                            .setNegativeButton(R.string.register_btn_cancel_delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    // Buttons are recoloured only after show(), because AlertDialog creates its
                    // buttons when first shown and getButton returns null before that.
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Utils.getColor(mActivity, R.color.register_btn_cancel_delete_team));
                    if(isDelete)
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Utils.getColor(mActivity, R.color.register_btn_delete_team));
                    else
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Utils.getColor(mActivity, R.color.register_btn_conferm));
                    return true;
                }
            };

            ManageTeamsColumns columns = list.get(position);
            boolean admin = columns.getOwner().equalsIgnoreCase(mLeagueInfo.getAdmin());
            PopupMenu popup = new PopupMenu(mActivity, view);
            if(!admin)
                popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.register_make_admin_title);
            // Example: tournament started and not finished, row not owned by the admin, gives
            // items 1 and 2; item 3 (delete) appears only before the tournament starts.
            if(mLeagueInfo.getTournamentStarted() && !mLeagueInfo.getTournamentFinished())
                popup.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.set_team_bonus_malus);
            if(!admin && !mLeagueInfo.getTournamentStarted())
                popup.getMenu().add(Menu.NONE, 3, Menu.NONE, mActivity.getString(R.string.register_delete_team_title, columns.getTeam()));
            popup.setOnMenuItemClickListener(menuItemListener);
            popup.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return user.equalsIgnoreCase(mLeagueInfo.getAdmin());
    }

    private void refreshItem(final int position, final ColumnsViewHolder holder) {
        final ManageTeamsColumns columns = list.get(position);
        // A negative jersey index means none was chosen and shows the neutral jersey; a
        // non-negative index selects from the jersey array, with -1 as the fallback resource id.
        if(columns.getMaglia()>=0)
            holder.imgLogo.setImageResource(maglie.getResourceId(columns.getMaglia(), -1));
        else
            holder.imgLogo.setImageResource(R.drawable.maglia_neutra);
        holder.imgLogo.setVisibility(View.VISIBLE);
        holder.txtNome.setText(columns.getTeam());
        holder.txtOwner.setText(columns.getOwner());
        // Both branches set background and visibility, because a recycled row may still carry the
        // other state.
        if(columns.getOwner().equalsIgnoreCase(mLeagueInfo.getAdmin())) {
            holder.layout.setBackgroundColor(Utils.getColor(mActivity, R.color.manage_admin_background));
            holder.btnMakeAdmin.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setBackgroundColor(Color.TRANSPARENT);
            holder.btnMakeAdmin.setVisibility(View.GONE);
        }
        holder.position = position;
    }

    /**
     * Opens a dialog with +/- buttons for a bonus/malus value and a reason field; OK asks for
     * confirmation, then sends the value to the server.
     */
    private void showSetTeamBonusMalus(final String user, final String password, final String teamName, final BaseActivity activity) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_set_team_bonus_malus, null);
        final CustomDialog dialog = new CustomDialog(activity);
        final Button btnOk = dialogView.findViewById(R.id.btnOk);
        final Button btnIncrease = dialogView.findViewById(R.id.btn_increase);
        final Button btnDecrease = dialogView.findViewById(R.id.btn_decrease);
        final TextView txtValue = dialogView.findViewById(R.id.txt_value);
        final EditText txtReason = dialogView.findViewById(R.id.txt_reason);
        // A one-element array lets the anonymous listeners below change the shared counter, since
        // captured locals must be effectively final.
        final int[] value = new int[]{0};

        // Starts disabled because the counter starts at 0; the text watcher enables it once the
        // value is non-zero.
        btnOk.setEnabled(false);
        txtReason.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Single line keeps the Done action instead of a newline, while setLines(4) with
        // horizontal scrolling off lets long text wrap over four visible lines.
        txtReason.setSingleLine(true);
        txtReason.setLines(4);
        txtReason.setHorizontallyScrolling(false);
        txtReason.setImeOptions(EditorInfo.IME_ACTION_DONE);

        btnIncrease.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The value stays within -99..99; presses beyond the bound are ignored.
                if(value[0] < 99) {
                    value[0]++;
                    // Positive values get an explicit plus sign; zero and negatives print as is,
                    // e.g. 0 to 1 shows "+1" and 0 to -1 shows "-1".
                    txtValue.setText((value[0]<=0 ? "" : "+") + value[0]);
                }
            }
        });

        btnDecrease.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(value[0] > -99) {
                    value[0]--;
                    txtValue.setText((value[0]<=0 ? "" : "+") + value[0]);
                }
            }
        });

        txtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every setText from the buttons: zero uses the normal colour and style,
                // positive the high colour, negative the low colour, and both non-zero cases are
                // bold.
                int color =value[0]==0 ? Utils.getColor(activity, R.color.set_team_bonus_malus_text_normal) :
                        (value[0]>0 ? Utils.getColor(activity, R.color.set_team_bonus_malus_text_high) :
                                Utils.getColor(activity, R.color.set_team_bonus_malus_text_low));
                txtValue.setTextColor(color);
                txtValue.setTypeface(null, value[0]!=0 ? Typeface.BOLD : Typeface.NORMAL);
                btnOk.setEnabled(value[0]!=0);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Picks the bonus or malus string and formats it with the absolute value and a
                // one-letter ending, "i" above one and "o" for exactly one; e.g. -3 gives the
                // malus string with "3" and "i".
                String valueText = activity.getString(value[0]>0 ? R.string.set_team_bonus_malus_conferm_bonus : R.string.set_team_bonus_malus_conferm_malus, String.valueOf(Math.abs(value[0])), Math.abs(value[0])>1 ? "i" : "o");
                String text = activity.getString(R.string.set_team_bonus_malus_conferm, valueText);
                AlertDialog askDialog = new AlertDialog.Builder(activity)
                        .setTitle(teamName)
                        .setMessage(text)
                        .setPositiveButton(R.string.register_btn_conferm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface senderDialog, int id) {
                                String url = "http://" + activity.getString(R.string.server_address) + "/setTeamBonusMalus";
                                JSONObject jsonParams = new JSONObject();
                                try {
                                    jsonParams.put("admin", user);
                                    jsonParams.put("password", password);
                                    jsonParams.put("team", teamName);
                                    // Negative values are sent as is; the sign tells the server
                                    // bonus from malus.
                                    jsonParams.put("value", value[0]);
                                    jsonParams.put("reason", txtReason.getText());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                RequestQueue queue = CustomApplication.getRequestQueue();
                                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject responseObj) {
                                        senderDialog.dismiss();
                                        try {
                                            boolean result = responseObj.getBoolean("Result");
                                            final String data = responseObj.getString("Data");
                                            int textColor = result ? Utils.getColor(activity, R.color.register_description_ok) : Utils.getColor(activity, R.color.register_description_ko);
                                            // The bonus dialog closes only on success, so after a
                                            // failure the user can adjust the value or reason and
                                            // try again.
                                            View.OnClickListener clickListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if(result) {
                                                        dialog.dismiss();
                                                        // In MainActivity a progress dialog is shown while
                                                        // the data reloads to include the new bonus/malus.
                                                        if(mActivity instanceof MainActivity) {
                                                            MainActivity mainActivity = (MainActivity) mActivity;
                                                            mainActivity.showProgressDialog(mainActivity.getString(R.string.wait));
                                                            mainActivity.reloadData();
                                                        }
                                                    }
                                                }
                                            };
                                            // The listener runs when the server's message is
                                            // dismissed, which ties the follow-up actions to that
                                            // message dialog.
                                            LoginActivity.showDialogMessage(activity, activity.getString(R.string.set_team_bonus_malus_title), data, textColor, clickListener);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            CustomApplication.getInstance().showSnackbar(activity, activity.getString(R.string.user_request_ko));
                                        }
                                    }
                                };

                                Response.ErrorListener errorListener = new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        senderDialog.dismiss();
                                        // Same offline check as the admin-change and delete
                                        // requests.
                                        String error_message = (!ClientTask.IsOnline(activity) ? activity.getString(R.string.no_internet_connection) + "." : activity.getString(R.string.user_request_ko));
                                        CustomApplication.getInstance().showSnackbar(activity, error_message);
                                    }
                                };

                                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParams, successListener, errorListener);
                                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                queue.add(jsonRequest);
                            }
                        })
                        .setNegativeButton(R.string.register_btn_cancel_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                // Buttons are recoloured after show() for the same reason as the admin and delete
                // confirmation.
                askDialog.show();
                askDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_cancel_delete_team));
                askDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_conferm));
            }
        });

        // Listeners are all attached before the view is placed in the dialog and shown.
        dialog.setView(dialogView);
        dialog.show();
    }
}
