/*
 * Bridges the game's channel callbacks to one BaseChildApi object built in onCreate: login,
 * logout, pay, role reports and sharing are posted to the UI thread of ActivityManager's activity
 * and passed on to that object. Payment and role reports first fetch the server list, map the
 * game's ZoneID to the platform sid with GetSid, then call sdkPay or submitUserInfo. Three pieces
 * of state tie the calls together: _zoneID pairs each game-login commit with one exit commit,
 * sdk_isLogout holds back SDKLogin while a logout runs, and sdk_isDestroy guards destroySDK.
 * onCreate must run before any call that uses baseChildApi.
 */
package com.almeza.channelsdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.landenia.sdk.BaseChildApi;
import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.entity.CosumerData;
import com.common.lib.entity.UserInfo;
import com.common.lib.listener.AppLoginListener;
import com.common.lib.listener.FbShareListener;
import com.common.lib.listener.FloatAccountChangeListner;
import com.common.lib.listener.LogoutListener;
import com.common.lib.listener.OnGetServerListListener;
import com.common.lib.sdk.GameAction;
import com.common.lib.utils.CommonUtil;
import com.common.lib.utils.FastJson;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.almeza.android.ActivityManager;
import com.almeza.channel.ChannelAgent;
import com.almeza.channel.ConfigHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAgent extends ChannelAgent {

	//是否输出调试日志
	public static Boolean is_debug = false;


	/**
	 * Stays false until onCreate sets it, so showSdkFloatWindow does nothing before then; it is
	 * static, so it is shared by every instance.
	 */
	private static Boolean can_showSdkFloatWindow = false;//是否可以显示SDK浮标

	/**
	 * True from the start of a logout request until its success or failure callback; while it is
	 * true, SDKLogin makes no request.
	 */
	private static Boolean sdk_isLogout = false;
	/**
	 * Ensures destroySDK runs once for each SDK object made in onCreate, whichever of onExit or
	 * onDestroy comes first.
	 */
	private static Boolean sdk_isDestroy = false;


	/**
	 * Created and activated in onCreate; every channel call in this class goes through it.
	 */
	private BaseChildApi baseChildApi;
	//记录上一次RoleLogin时的区服id
	private String _zoneID = null;


	@Override
	public String getChannelID() {
		// The channel ID is also the second field of the pay extra string.
		return ConfigHelper.getChannelID();
	}


	@Override
	public String getAgentID() {
		return "";
	}


	@Override
	public String getInitUrl() {
		return ConfigHelper.getChannelInitUrl();
	}

	//SDK_Log
	public void logs(String msg) {
		// All logging in this class goes through here, at error level under one tag, and only
		// while is_debug is set.
		if (is_debug) {
			Log.e("Ysw", msg);
		}
	}


	/**
	 * 第一步. 应用首次启动会被初始化一次.
	 */
	@Override
	public void initialize() {
		// 根据配置开启调试日志
		if (ConfigHelper.getConfig("channel_sdk_debug").equals("true")) {
			// equals is called on the config value, so the key must be present; any value other
			// than exactly true leaves debug logging off.
			is_debug = true;
		}
		//运行在UI线程上
		ActivityManager
				.getActivity()
				.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {

							}
						}
				);
	}


	/**
	 * 第二步. 点击登录按钮时 ysw_SDK 会调用一次.
	 * <br/>参数 userInfo 登录时需要的额外参数.
	 */
	@Override
	public void login(final String userInfo) {
		//运行在UI线程上
		ActivityManager
				.getActivity()
				.runOnUiThread(
						new Runnable() {
							// The channel login runs on the UI thread; if a logout is still
							// pending, SDKLogin sends nothing.
							@Override
							public void run() {
								//调用渠道SDK的登录方法
								SDKLogin();
							}
						}
				);
	}


	/**
	 * 第三步. 点击注销按钮时 ysw_SDK 会调用一次.
	 * <br/>参数 userInfo 注销时需要的额外参数.
	 */
	@Override
	public void logout(final String userInfo) {
		//运行在UI线程上
		ActivityManager
				.getActivity()
				.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								// A successful logout starts a new login by itself, so no separate
								// login call is needed afterwards.
								SDKLogout();//调用渠道SDK的注销方法
							}
						}
				);
	}


	/**
	 * 第四步. 支付时 ysw_SDK 会调用一次.
	 * <br/>参数 productID 产品ID.
	 * <br/>参数 userInfo 支付时需要的额外参数.
	 */
	@Override
	public void pay(final String userInfo, final String orderID, final String productID, final double amount) {

		// userInfo must be JSON with the keys RoleID, RoleName, RoleLevel, ZoneID, RechargeType
		// and UserID; a missing key throws JSONException inside the server-list callback, which is
		// caught and printed, and no payment starts.
		logs("YswPay: " + userInfo);
		//运行在UI线程上
		ActivityManager.getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// The server list is fetched on every payment to map ZoneID to the
						// platform sid; if the fetch fails, only a log line is written.
						baseChildApi.getServerList("0",
								new OnGetServerListListener() {

									@Override
									public void onSuccess(String msg) {
										logs("pay   getServerList onSuccess..msg ---->>>" + msg);
										try {
											JSONObject json_obj = new JSONObject(userInfo);
											String RoleID = json_obj.getString("RoleID");
											String RoleName = json_obj.getString("RoleName");
											String RoleLevel = json_obj.getString("RoleLevel");
											String ZoneID = json_obj.getString("ZoneID");
											String RechargeType = json_obj.getString("RechargeType");
											String UserID = json_obj.getString("UserID");

											// Six fields joined with |, in the order ZoneID,
											// channel ID, RechargeType, UserID, amount, RoleID:
											// zone 3, channel 12, type 1, user 99, amount 6, role
											// 555 give 3|12|1|99|6.0|555, because a double is
											// appended in its Double.toString form.
											String extra = new StringBuilder()
													.append(ZoneID)
													.append("|")
													.append(getChannelID())
													.append("|")
													.append(RechargeType)
													.append("|")
													.append(UserID)
													.append("|")
													.append(amount)
													.append("|")
													.append(RoleID)
													.toString();


											// The response must be JSON with an integer code, a
											// string msg and an array data; if any is missing, the
											// callback throws and stops.
											JSONObject json_Server = new JSONObject(msg);
											int json_Server_Code = json_Server.getInt("code");

											//服务器列表
											json_Server.getString("msg");
											JSONArray json_Server_data = json_Server.getJSONArray("data");


											// Only code 1 counts as success; any other code, or a
											// ZoneID with no entry in the list, ends here without
											// a payment call.
											if (json_Server_Code == 1) {

												String sid = GetSid(json_Server_data, ZoneID);
												if (sid != null) {

													// 所需参数
													CosumerData cosumerData = new CosumerData();
													// Only role ID, name, level and the platform sid are
													// set for payment; cpsid is set only in
													// submitExtraData.
													cosumerData.setRole_id(RoleID);
													cosumerData.setRole_name(RoleName);
													cosumerData.setRole_level(RoleLevel);
													cosumerData.setServer_id(sid);

													logs("sdkpay  RoleID --->>"+RoleID+ "    RoleName --->>>"+RoleName +"    RoleLevel --->>>"+RoleLevel
															+ "   productId --->>>"+productID +"   sid --->>>"+sid+"   extra --->>>" +extra);
													// 调用支付方法
													baseChildApi.sdkPay(
															ActivityManager.getActivity(),
															productID, cosumerData, extra);
												}
											}


										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									}

									@Override
									public void onFailed(int code, String msg) {
										logs("pay  getServerList onFailed.. code --->>" + code
												+ "     msg ---->>>" + msg);

									}
								});

					}
				});
	}


	/**
	 * 第五步. 游戏退出前 ysw_SDK 会调用一次.
	 */
	@Override
	public void onExit() {
		// Order matters: the exit for the recorded zone is committed first, then the SDK is
		// destroyed unless onDestroy already did it, and only then is the activity finished and
		// the process ended with System.exit(0).
		ActivityManager.getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {

						if (_zoneID != null) {

							logs( "onExit   SDKCommitGameExit...");
							SDKCommitGameExit(_zoneID);
							// Clearing the zone keeps a later onDestroy from committing the same
							// exit again.
							_zoneID = null;
						}

						if (!sdk_isDestroy) {
							sdk_isDestroy = true;
							baseChildApi.destroySDK();
							logs(" --------------------------onExit baseChildApi.destroySDK");
						}

						ActivityManager.getActivity().finish();
						System.exit(0);
					}
				});
	}


	/**
	 * 选择区服时 ysw_SDK 会调用一次.
	 * <br/>参数 userInfo 选择区服时需要的额外参数.
	 */
	@Override
	public void reportEnterZone(String userInfo) {
		// Only logged; toString is called on userInfo, so it must not be null.
		logs("reportEnterZone : "+userInfo.toString());
	}


	/**
	 * 创建角色时 ysw_SDK 会调用一次.
	 * <br/>参数 userInfo 创建角色时需要的额外参数.
	 */
	@Override
	public void reportCreateRole(String userInfo) {
		logs("reportCreateRole : "+userInfo.toString());
		// Type 0 becomes GameAction.CREATE_ROLE in submitExtraData.
		submitExtraData(0, userInfo);
	}


	/**
	 * 表示角色登录完毕 ysw_SDK 会调用一次.
	 * <br/>参数 userInfo 角色登录完毕时需要的额外参数.
	 */
	@Override
	public void reportLoginRole(String userInfo) {
		logs("reportLoginRole : "+userInfo.toString());

		// A new role login first closes the zone recorded by the previous one, so each
		// commitGameLogin gets one matching commitGameExit.
		if(_zoneID != null){ // 执行CpLogout

			SDKCommitGameExit(_zoneID);
			_zoneID = null;

		}

		try {

			// If ZoneID is missing, the login commit is skipped and _zoneID stays null; the
			// ENTER_SERVER report below still runs but stops on the same missing key.
			JSONObject _json = new JSONObject(userInfo);
			_zoneID = _json.getString("ZoneID");
			// 执行CpLogin
			SDKCommitGameLogin(_zoneID);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Type 1 becomes GameAction.ENTER_SERVER.
		submitExtraData(1, userInfo);
	}


	/**
	 * 表示角色登出 ysw_SDK 会调用一次.
	 * <br/>参数 userInfo 角色登出时需要的额外参数.
	 */
	@Override
	public void reportLogoutRole(String userInfo) {
		logs("reportLogoutRole : "+userInfo.toString());
	}


	/**
	 * 表示角色升级 ysw_SDK 会调用一次.
	 * <br/>参数 userInfo 角色升级时需要的额外参数.
	 */
	@Override
	public void reportLevelUp(String userInfo) {
		logs("reportLevelUp : "+userInfo.toString());
		// Type 2 becomes GameAction.LEVEL_ACHEVIED, and only some levels pass the filter in
		// submitExtraData.
		submitExtraData(2, userInfo);
	}


	/**
	 * 传递角色数据给渠道
	 */
	private void submitExtraData(final int type, final String userInfo) {
		// Uses the same server-list lookup as pay; a failed fetch, a code other than 1, or no
		// matching zone skips the report. userInfo needs RoleID, RoleLevel, RoleName and ZoneID.
		logs("type : "+type+" userInfo : " + userInfo);
		ActivityManager.getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {

						baseChildApi.getServerList("0",
								new OnGetServerListListener() {

									@Override
									public void onSuccess(String msg) {
										logs("submitExtraData   getServerList onSuccess..msg ---->>>" + msg);
										try {
											JSONObject json_obj = new JSONObject(userInfo);
											String RoleID = json_obj.getString("RoleID");
											String RoleLevel = json_obj.getString("RoleLevel");
											String RoleName = json_obj.getString("RoleName");
											String ZoneID = json_obj.getString("ZoneID");


											JSONObject json_Server = new JSONObject(msg);
											int json_Server_Code = json_Server.getInt("code");

											//服务器列表
											json_Server.getString("msg");
											JSONArray json_Server_data = json_Server.getJSONArray("data");

											if (json_Server_Code == 1) {

												String sid = GetSid(json_Server_data, ZoneID);
												if (sid != null) {
													// 限制LEVEL_ACHEVIED level 时的发送
													GameAction action = null;
													// canSubmit starts true, so create-role and
													// enter-server reports always go out; only the
													// level-up branch can hold one back.
													Boolean canSubmit = true;

													// 所需参数
													CosumerData cosumerData = new CosumerData();
													cosumerData.setRole_id(RoleID);
													cosumerData.setRole_name(RoleName);
													cosumerData.setRole_level(RoleLevel);

													// server_id 为平台游戏服ID, cpsid 为渠道游戏服ID
													cosumerData.setServer_id(sid);
													cosumerData.setCpsid(ZoneID);

													switch (type) {
														case 0: // 创建角色
															action = GameAction.CREATE_ROLE;
															break;
														case 1: // 角色登录
															action = GameAction.ENTER_SERVER;
															break;
														case 2: // 角色升级
															action = GameAction.LEVEL_ACHEVIED;

															// 只提交1级及25的倍数级, 且不超过200级
															int int_RoleLvl = Integer.parseInt(RoleLevel);
															// Levels 1, 25, 50 and 200 pass; 24 and 26 fail as
															// they are not multiples of 25; 225 is a multiple
															// but above 200 and fails. 0 also passes, since 0 %
															// 25 is 0.
															if ((int_RoleLvl != 1 && int_RoleLvl % 25 != 0) || int_RoleLvl > 200){
																canSubmit = false;
															}else{
																canSubmit = true;
															}
															break;
													}


													// 调用提交数据接口
													if (canSubmit) {

														logs(" type -->>"+type
																+ "    RoleID -->>"+RoleID
																+ "    RoleName -->>"+RoleName
																+ "  RoleLevel-->>"+RoleLevel
																+ "      CpsId--->>>"+ZoneID
																+ "   action --->>>"+action.toString()
																+ "   server_id(平台游戏服ID) -->>"+sid
														);

														baseChildApi.submitUserInfo(ActivityManager.getActivity(),action,cosumerData);
													}
												}
											}


										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(int code, String msg) {
										logs("submitExtraData  getServerList onFailed.. code --->>" + code
												+ "     msg ---->>>" + msg);

									}
								});

					}
				});
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each onCreate builds a new SDK object from the current activity and resets
		// sdk_isDestroy, so the next onExit or onDestroy destroys this new object exactly once.
		baseChildApi = new BaseChildApi(ActivityManager.getActivity());
		sdk_isDestroy = false;
		baseChildApi.active();

		// Nothing in this class sets the flag back to false.
		can_showSdkFloatWindow = true;
		baseChildApi.setOnFloatAccountChangeListener(new FloatAccountChangeListner() {

			@Override
			public void onsuccess() {

				logs("  setOnFloatAccountChangeListener onsuccess");
				// An account switch from the float view is only passed to the game as a logout
				// event; no SDK logout or login starts, and _zoneID is left as it is.
				triggerLogoutEvent();
			}

			@Override
			public void onfailed() {

				logs("  setOnFloatAccountChangeListener onfailed");
			}
		});
	}


	/**
	 * 游戏启动后, 当 Activity 的 OnDestroy 时 ysw_SDK 会调用一次.
	 */
	@Override
	public void onDestroy() {

		// Same order as onExit: commit the exit for the recorded zone, destroy the SDK unless
		// onExit already did it, and only then call super.onDestroy.
		if(_zoneID != null){
			logs( "onDestroy   SDKCommitGameExit...");
			SDKCommitGameExit(_zoneID);
			_zoneID = null;
		}

		if (!sdk_isDestroy) {
			sdk_isDestroy = true;
			baseChildApi.destroySDK();
			logs(" --------------------------onDestroy  baseChildApi.destroySDK");
		}


		super.onDestroy();
	}


	/**
	 * 游戏启动后, 当 Activity 的 OnResume 时 ysw_SDK 会调用一次.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The float view is shown again on every resume once onCreate has enabled it; onPause
		// hides it.
		showSdkFloatWindow();
	}


	/**
	 * 游戏启动后, 当 Activity 的 OnPause 时 ysw_SDK 会调用一次.
	 */
	@Override
	public void onPause() {
		super.onPause();
		baseChildApi.hideFloatView(ActivityManager.getActivity());
	}


	/**
	 * 游戏启动后, 当 Activity 的 OnStop 时 ysw_SDK 会调用一次.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * 游戏启动后, 当 Activity 的 OnStart 时 ysw_SDK 会调用一次.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * 游戏启动后, 当 Activity 的 OnNewIntent 时ysw_SDK 会调用一次.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	/**
	 * ysw_SDK有事件报告时会调用SDK的该接口.
	 * <br/>参数 key 事件的标识.
	 * <br/>参数 value 事件的详细信息.
	 */
	@Override
	public void extrascallback(String key, String value) {

	}


	/**
	 * 通用的 U 向 S 端发送事件接口, 每次调用 ysw_SDK 都会将参数转发至该接口.
	 * <br/>参数 userInfo 时需要的额外参数.
	 */
	@Override
	public void commonUToS(final String userInfo, final String key, final String value) {
		//运行在UI线程上
		ActivityManager
				.getActivity()
				.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								//其他分享途径(目前只有FB分享)

								logs( "------- commonUToS  key ---- >>> "+key+"      value --- >>>"+value);
								// Only key common|1 with a non-empty value starts a Facebook share
								// of that value; every other key is ignored. equals is called on
								// key, so it must not be null.
								if(key.equals("common|1")){

									// U向S端发送成功分享的消息定义为"common"
									if (value != null && value.length() != 0) {

										baseChildApi.fbShare(ActivityManager.getActivity(), value, new FbShareListener() {

														@Override
														public void onSuccess(Sharer.Result result) {
															logs( "-------- baseChildApi.fbShare onSuccess.. result = "+ result.toString());

															// A successful share returns the same key to the
															// game with value 1; cancel and error are only
															// logged.
															triggerCommonEvent("common|1","1");
														}

														@Override
														public void onCancel() {
															logs ("--------- baseChildApi.fbShare ..onCancel..");
														}

														@Override
														public void onError(FacebookException error) {
															logs( "--------- baseChildApi.fbShare ..onError.. Msg = "+error.toString());
														}
													}
										);
									}
								}
							}
						});
	}


	/**
	 * 起Intent   参考: startActivityForResult.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1002 goes to onLoginResult and 1009 to onPayResult; every result, whatever
		// its code, is then also passed to BaseCommonApi.sCallbackManager when that is set.
		switch (requestCode) {
			case 1002: // SDK登录
				onLoginResult(resultCode, data);
				break;
			case 1009: // SDK支付
				onPayResult(resultCode, data);
				break;
		}

		if(BaseCommonApi.sCallbackManager != null){
			BaseCommonApi.sCallbackManager.onActivityResult(requestCode, resultCode, data);
		}

	}


	//支付回调
	private void onPayResult(int resultCode, Intent data) {
		// Both cases only log, and any other result code is ignored; for 1011 the
		// error_message_google_pay extra replaces the default text when present.
		switch (resultCode) {
			//支付成功
			case 1010:
				logs("  onPayResult  RESULT_CODE_GOOGLE_PAY_SUCCESS  支付校验成功 ");
				break;
			//支付失败
			case 1011:
				String errorMsg = "支付校驗失敗";
				if (data != null && data.hasExtra("error_message_google_pay")) {
					errorMsg = data.getStringExtra("error_message_google_pay");
				}
				logs("  onPayResult   RESULT_CODE_GOOGLE_PAY_FAILED " + errorMsg);
				break;
		}
	}

	//登录回调
	private void onLoginResult(int resultCode, Intent data) {

		// Codes 1004, 1006 and 1008 are handled the same way; any other code does nothing, not
		// even show the float view.
		switch (resultCode) {
			case 1004:
			case 1006:
			case 1008:
				// Without the success_message_login extra no login event is sent, but the float
				// view is still shown.
				if (data != null && data.hasExtra("success_message_login")) {
					logs( "onLoginResult    resultCode --->>>" + resultCode);
					//登录成功后返回的消息msg
					String msg = data.getStringExtra("success_message_login");
					// The parsed data must carry a non-null token and an id; the game receives
					// them as a JSON object with the keys token and uid.
					UserInfo _userInfo = FastJson
							.pareseObject(msg, UserInfo.class);

					try {
						JSONObject loginData = new JSONObject();
						loginData.put("token", _userInfo
								.getData().getToken()
								.toString());
						loginData.put("uid", _userInfo.getData()
								.getId());

						logs( " onLoginResult loginData uid -->>"
								+ _userInfo.getData().getId());

						triggerLoginEvent(loginData.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				showSdkFloatWindow();
				break;
		}
	}


	//SDK注销
	private void SDKLogout(){
		// Set before the request, so a login call during the logout is ignored. Not set when no one
		// is logged in: then no request is made and no callback would clear it.
		sdk_isLogout = DataStore.getInstance().isLogin();
		baseChildApi.logout(new LogoutListener() {

			@Override
			public void onLogoutSuccess() {
				// Cleared before SDKLogin below, which would otherwise be blocked by this same
				// flag.
				sdk_isLogout = false;

				logs("  onLogoutSuccess     注销成功");
				if(_zoneID != null){
					logs( "SDKLogout ..SDKCommitGameExit.....");

					SDKCommitGameExit(_zoneID);
					_zoneID = null;
				}

				// A successful logout goes straight into a new login.
				SDKLogin();

			}

			@Override
			public void onLogoutFailed(String errorMsg) {
				logs("logout onLogoutFailed  errorMsg ---->>" + errorMsg);

				// Cleared on failure too, so later logins are not blocked; no new login starts
				// here.
				sdk_isLogout = false;
			}
		});
	}

	//SDK登录
	private void SDKLogin(){

		logs("  SDKLogin____ sdk_isLogout = " + sdk_isLogout);
		// While a logout is pending, the login request is dropped, not queued.
		if (!sdk_isLogout) {

			// On success the float view is shown first, then token and uid are sent to the game in
			// the same form as in onLoginResult.
			baseChildApi.checkIsLogin(ActivityManager.getActivity(), new AppLoginListener() {
				@Override
				public void onLoginSuccess(final String data) {

					logs( "SDKLogin   登录成功");
					showSdkFloatWindow();

					UserInfo _userInfo = FastJson.pareseObject(data, UserInfo.class);
					try {
						JSONObject loginData = new JSONObject();
						loginData.put("token", _userInfo.getData().getToken().toString());
						loginData.put("uid", _userInfo.getData().getId());

						logs(" loginData uid -->>" + _userInfo.getData().getId());
						triggerLoginEvent(loginData.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onLoginFailed(int code, String msg) {

					logs("SDKLogin  登录失败 code ---->>" + code + "      msg ---->>" + msg);
				}
			});
		}

	}


	//加载SDK浮标
	private void showSdkFloatWindow() {


		// Does nothing until onCreate has set can_showSdkFloatWindow.
		if (can_showSdkFloatWindow)
			baseChildApi.showFloatView(ActivityManager.getActivity());
	}


	//获取sid
	private String GetSid(JSONArray JSON_DATA, String cpsid)
			throws JSONException {

		// Returns the sid of the first entry whose cpsid equals the given zone when both are read
		// as integers, so 007 matches 7; returns null for an empty array or no match. The zone and
		// every cpsid checked before the match must be integer strings, or parseInt throws
		// NumberFormatException.
		String result = null;

		for (int i = 0; i < JSON_DATA.length(); i++) {
			JSONObject json_item = JSON_DATA.getJSONObject(i);

			String item_cpsid = json_item.getString("cpsid");
			if(Integer.parseInt(item_cpsid) == Integer.parseInt(cpsid)) {
				result = String.valueOf(json_item.getInt("sid"));
				break;
			}
		}
		logs( "----GetSid.... result  = "+ result);


		return result;
	}





    //CpLogin 标记渠道数据统计
	private void SDKCommitGameLogin(String cpsid) {
		logs( "-----------------------------------------------------SDKCommitGameLogin  cpsid --->>>"+ cpsid);
        // Called only from reportLoginRole with the zone just stored in _zoneID; SDKCommitGameExit
        // later closes it with the same zone.
        CommonUtil.commitGameLogin(cpsid);
	}

    //CpLogout 标记渠道数据统计
	private void SDKCommitGameExit(String cpsid){
		logs( "------------------------------------------------------SDKCommitGameExit cpsid" + cpsid);
		// Every caller clears _zoneID right after this, so each recorded zone is closed only once.
		CommonUtil.commitGameExit(cpsid);
	}

}
