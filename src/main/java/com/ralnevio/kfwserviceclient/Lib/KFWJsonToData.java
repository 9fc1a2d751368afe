/*
 * Converts org.json arrays and objects from the service into the app's model objects, string lists
 * and string maps. Each public method takes one JSON node, builds fresh models, copies named keys
 * into them through setters, and returns the result. Most methods wrap their whole body in a
 * catch-all, so bad input yields a partly filled result rather than an exception. Private helpers
 * are shared: getArraylabelsIds flattens string arrays, getTime turns epoch seconds into display
 * text, and judgeTime and judgeStateTitle derive time-dependent labels for consultation lists.
 * Nothing is kept between calls, so the methods can be called in any order.
 */
package com.ralnevio.kfwserviceclient.Lib;

import com.ralnevio.kfwserviceclient.Model.KFWModelClients;
import com.ralnevio.kfwserviceclient.Model.KFWModelConMsg;
import com.ralnevio.kfwserviceclient.Model.KFWModelConsult;
import com.ralnevio.kfwserviceclient.Model.KFWModelSource;
import com.ralnevio.kfwserviceclient.Model.KFWModel_clientInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messagePerson;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messageSystem;
import com.ralnevio.kfwserviceclient.Model.KFWModel_order;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderDealButton;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderDealContent;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderFileLog;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderIncom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderLog;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderSmsLog;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderState;
import com.ralnevio.kfwserviceclient.Model.KFWModel_popItem;
import com.ralnevio.kfwserviceclient.Model.KFWModel_readRate;
import com.ralnevio.kfwserviceclient.Model.KFWModel_serviceInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_startInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_userevalution;
import com.ralnevio.kfwserviceclient.Model.KFWProductBean;
import com.ralnevio.kfwserviceclient.Model.beancule.KFWDisClueBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields, so each call works only on its argument
 * and the objects it creates.
 */
public class KFWJsonToData {

	/**
	 * Maps each element's "id" to the item key and "title" to its value. The loop sits inside one
	 * try, so the first element missing either key ends parsing. Items added before it are kept. A
	 * null array gives an empty list.
	 */
	public static ArrayList<KFWModel_popItem> getPopitemWithJsonString(JSONArray jsonArray) {
		ArrayList<KFWModel_popItem> array_result = new ArrayList<KFWModel_popItem>();
		try{
			for(int i = 0;i<jsonArray.length();i++){
			JSONObject object = jsonArray.getJSONObject(i);
			KFWModel_popItem model_popItem = new KFWModel_popItem();
			model_popItem.setString_key(object.getString("id"));
			model_popItem.setString_value(object.getString("title"));
			
			array_result.add(model_popItem);
			}
		}catch(Exception e){}
		
		return array_result;
	}
	
	/**
	 * Copies ten string keys per order. The "payprovider" key is stored through setIspay. Because
	 * the try encloses the whole loop, one malformed element stops the parse and drops every
	 * element after it, not just itself.
	 */
	public static ArrayList<KFWModel_order> getOrderWithJsonString(JSONArray jsonArray){
		ArrayList<KFWModel_order> array_result = new ArrayList<KFWModel_order>();
		try{
			for(int i = 0;i<jsonArray.length();i++){
			JSONObject object = jsonArray.getJSONObject(i);
			KFWModel_order model_order = new KFWModel_order();
			model_order.setCompany(object.getString("company"));
			model_order.setFlowsteptitle(object.getString("flowsteptitle"));
			model_order.setOrdersid(object.getString("ordersid"));
			model_order.setPreincome(object.getString("preincome"));
			model_order.setIncome(object.getString("income"));
			model_order.setRealname(object.getString("realname"));
			model_order.setTime(object.getString("time"));
			model_order.setTitle(object.getString("title"));
			model_order.setWarningtype(object.getString("warningtype"));
			model_order.setIspay(object.getString("payprovider"));
			array_result.add(model_order);
			}
		}catch(Exception e){}
		return array_result;
	}
	/**
	 * Fills a single client-info model in key order. If a key is missing, getString throws and the
	 * setters after it never run. The model is still returned with only the earlier fields set.
	 */
	public static KFWModel_clientInfo getOrderclientInfoWithJsonString(JSONObject jsonObject){
		KFWModel_clientInfo model_result = new KFWModel_clientInfo();
		try {
			model_result.setMobile(jsonObject.getString("mobile"));
			model_result.setAdminmobile(jsonObject.getString("adminmobile"));
			model_result.setAdminname(jsonObject.getString("adminname"));
			model_result.setAvatar(jsonObject.getString("avatar"));
			model_result.setEmail(jsonObject.getString("email"));
			model_result.setRealname(jsonObject.getString("realname"));
			model_result.setOrderstate(jsonObject.getString("orderstate"));
			model_result.setAdminvatar(jsonObject.getString("adminvatar"));
		} catch (Exception e) {}
		return model_result;
	}
	/**
	 * Parses a three-level structure: states, each state's "button" array, and each button's
	 * "flowvarlist" array. The nested try blocks keep a failure at a deeper level from discarding
	 * the level above it.
	 */
	public static ArrayList<KFWModel_orderState> getOrderStateWithJsonString(JSONArray jsonArray){
		ArrayList<KFWModel_orderState> array_result = new ArrayList<KFWModel_orderState>();
		try {
			for(int i =0 ;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				KFWModel_orderState model_state = new KFWModel_orderState();
				model_state.setTitle(object.getString("title"));
				model_state.setDescription(object.getString("description"));
				model_state.setFinish(object.getString("finish"));
				
				// The button list is created before the inner try. A state without a "button"
				// array is therefore still added, with an empty button list.
				ArrayList<KFWModel_orderDealButton> array_button = new ArrayList<KFWModel_orderDealButton>();
				JSONArray array_button_tmp = null;
				try {
					array_button_tmp = object.getJSONArray("button");
					for(int j = 0;j<array_button_tmp.length();j++){
						JSONObject jsonObject_button = array_button_tmp.getJSONObject(j);
						KFWModel_orderDealButton model_orderDealButton = new KFWModel_orderDealButton();
						model_orderDealButton.setFlowstepid(jsonObject_button.getString("flowstepid"));
						model_orderDealButton.setOperationtext(jsonObject_button.getString("operationtext"));
						model_orderDealButton.setSmstpl(jsonObject_button.getString("smstpl"));
						model_orderDealButton.setOrdersid(jsonObject_button.getString("ordersid"));
						ArrayList<KFWModel_orderDealContent> array_dealContent = new ArrayList<KFWModel_orderDealContent>();
						JSONArray array_content_tmp  = null;
						// If "flowvarlist" is absent or one of its entries is malformed, this
						// catch keeps the button. The button then carries only the contents parsed
						// before the failure.
						try {
							array_content_tmp = jsonObject_button.getJSONArray("flowvarlist");
							for(int k = 0;k<array_content_tmp.length();k++){
								KFWModel_orderDealContent model_orderDealContent = new KFWModel_orderDealContent();
								JSONObject jsonObject_content = array_content_tmp.getJSONObject(k);
								model_orderDealContent.setKey(jsonObject_content.getString("key"));
								model_orderDealContent.setTitle(jsonObject_content.getString("title"));
								// Only "canempty" is read with optString, so it may be absent and
								// then becomes an empty string. The other three keys are required,
								// and a missing one ends this button's content list.
								model_orderDealContent.setCanempty(jsonObject_content.optString("canempty"));
								model_orderDealContent.setType(jsonObject_content.getString("type"));
								array_dealContent.add(model_orderDealContent);
							}
						} catch (Exception e) {
						}
						model_orderDealButton.setArray_content(array_dealContent);
						array_button.add(model_orderDealButton);
					}
				} catch (Exception e) {}
				model_state.setArray_button(array_button);
				array_result.add(model_state);
			}
		} catch (Exception e) {}
		return array_result;
	}
	/**
	 * Reads "title" and "content" from each log entry. The first entry missing either key ends the
	 * list.
	 */
	public static ArrayList<KFWModel_orderLog> getOrderLogWithJsonArray(JSONArray jsonArray){
		
		ArrayList<KFWModel_orderLog> array_result = new ArrayList<KFWModel_orderLog>();
		try {
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				KFWModel_orderLog model_orderLog =  new KFWModel_orderLog();
				model_orderLog.setTitle(object.getString("title"));
				model_orderLog.setContent(object.getString("content"));
				array_result.add(model_orderLog);
			}
		} catch (Exception e) {}
		return array_result;
	}
	/**
	 * Wraps one order-info object in a list, so the result holds either one element or none. Only
	 * "invoice" is optional through optString. A missing required key leaves the list empty,
	 * because the add comes after every setter.
	 */
	public static ArrayList<KFWModel_orderInfo> getOrderInfoWithJsonString(JSONObject jsonObject){
		ArrayList<KFWModel_orderInfo> array_result = new ArrayList<KFWModel_orderInfo>();
		try {
				KFWModel_orderInfo model_orderLog =  new KFWModel_orderInfo();
				model_orderLog.setAreatitle(jsonObject.getString("areatitle"));
				model_orderLog.setDescription(jsonObject.getString("description"));
				model_orderLog.setInvoice(jsonObject.optString("invoice"));
				model_orderLog.setMobile(jsonObject.getString("mobile"));
				model_orderLog.setNum(jsonObject.getString("num"));
				model_orderLog.setOrdersno(jsonObject.getString("ordersno"));

				array_result.add(model_orderLog);
		} catch (Exception e) {}
		return array_result;
	}
	/**
	 * Copies seven string keys per SMS log entry. A missing key ends the loop, and earlier entries
	 * are returned.
	 */
	public static ArrayList<KFWModel_orderSmsLog> getOrderSmsLogWithJsonArray(JSONArray jsonArray){
		
		ArrayList<KFWModel_orderSmsLog> array_result = new ArrayList<KFWModel_orderSmsLog>();
		try {
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				KFWModel_orderSmsLog model_orderLog =  new KFWModel_orderSmsLog();
				model_orderLog.setMobile(object.getString("mobile"));
				model_orderLog.setContent(object.getString("content"));
				model_orderLog.setName(object.getString("name"));
				model_orderLog.setNametype(object.getString("nametype"));
				model_orderLog.setOperatename(object.getString("operatename"));
				model_orderLog.setOperatenametype(object.getString("operatenametype"));
				model_orderLog.setTime(object.getString("time"));
				array_result.add(model_orderLog);
			}
		} catch (Exception  e) {}
		return array_result;
	}
	/**
	 * Each file-log entry carries only its "content" string.
	 */
	public static ArrayList<KFWModel_orderFileLog> getOrderFileLogWithJsonArray(JSONArray jsonArray){
		
		ArrayList<KFWModel_orderFileLog> array_result = new ArrayList<KFWModel_orderFileLog>();
		try {
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				KFWModel_orderFileLog model_orderLog =  new KFWModel_orderFileLog();
				model_orderLog.setContent(object.getString("content"));
				array_result.add(model_orderLog);
			}
		} catch (Exception  e) {}
		return array_result;
	}
	/**
	 * Stores each element's "neirong" string through setAlldetail. The length calls before the try
	 * run outside the catch, so a null array throws to the caller instead of returning an empty
	 * list. Parse errors inside the loop are printed to standard output, and the list built so far
	 * is returned.
	 */
	public static ArrayList<KFWModel_orderIncom> getOrderIncomLogWithJsonArray(JSONArray jsonArray){
		
		ArrayList<KFWModel_orderIncom> array_result = new ArrayList<KFWModel_orderIncom>();
		int mSize = jsonArray.length();
		int count=jsonArray.length()+1;
		try {
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				KFWModel_orderIncom model_orderincom = new KFWModel_orderIncom();
				model_orderincom.setAlldetail(object.getString("neirong"));
				array_result.add(model_orderincom);
			}
		}catch(Exception  e){
			System.out.println(e);
		}
		return array_result;
	}
	
	
	/**
	 * Reads four totals from one object into a single model. A missing key is printed and leaves
	 * the later fields unset.
	 */
	public static KFWModel_orderIncom getOrderIncomTotal(JSONObject jsonObject){
		KFWModel_orderIncom model_orderincom = new KFWModel_orderIncom();
			try{
			model_orderincom.setTotalpreincome(jsonObject.getString("totalpreincome"));
			model_orderincom.setTotalbalancenum(jsonObject.getString("totalbalancenum"));
			model_orderincom.setBalacednum(jsonObject.getString("balacednum"));
			model_orderincom.setIncome(jsonObject.getString("income"));
			}catch(Exception e){
				System.out.println(e);
			}
		
	return model_orderincom;
	}
	
	
	/**
	 * Builds the provider's profile. The scalar keys are read first, and the server key "state" is
	 * stored through setAuthentication. Four lists are then filled in a nested try and attached
	 * afterwards.
	 */
	public static KFWModel_serviceInfo getServiceInfoWithJsonString(JSONObject object)
	{
		KFWModel_serviceInfo model_info = new KFWModel_serviceInfo();

		try {
			
			model_info.setAccountbank(object.getString("accountbank"));
			model_info.setAccountcard(object.getString("accountcard"));
			model_info.setAccountname(object.getString("accountname"));
			model_info.setAuthentication(object.getString("state"));
			model_info.setAreatitle(object.getString("areatitle"));
			model_info.setAssesslevel(object.getString("assesslevel"));
			model_info.setAvatar(object.getString("avatar"));
			model_info.setBalance(object.getString("balance"));
			model_info.setCompany(object.getString("company"));
			model_info.setDescription(object.getString("description"));
			model_info.setEmail(object.getString("email"));
			model_info.setGoodrate(object.getString("goodrate"));
			model_info.setIncome(object.getString("income"));
			model_info.setInserviceordersnum(object.getString("inserviceordersnum"));
			model_info.setMailingaddress(object.getString("mailingaddress"));
			model_info.setMobile(object.getString("mobile"));
			model_info.setOrdersnum(object.getString("ordersnum"));
			model_info.setRealname(object.getString("realname"));
			model_info.setWorkyearnum(object.getString("workyearnum"));

			// The lists are created and attached outside the inner try. A failure while reading
			// them still attaches whatever was collected, and any list not yet reached stays
			// empty.
			ArrayList<String> array_fieldsIds = new ArrayList<String>();
			ArrayList<String> array_goodnessIds= new ArrayList<String>();
			ArrayList<String> array_identityIds = new ArrayList<String>();
			ArrayList<String> array_providerProducts= new ArrayList<String>();


			
			// All four arrays share one try and are read in order: fieldsIds, goodnessIds,
			// identityIds, providerProduct. If goodnessIds is missing, identityIds and
			// providerProduct are never read, even when they are present.
			try {
				
				JSONArray array_fieldsIds_tmp = object.getJSONArray("fieldsIds");
				for(int i = 0;i<array_fieldsIds_tmp.length();i++){
					String string_fieldsIds = array_fieldsIds_tmp.getString(i);
					array_fieldsIds.add(string_fieldsIds);
				}
				JSONArray array_goodnessIds_tmp = object.getJSONArray("goodnessIds");
				for(int i = 0;i<array_goodnessIds_tmp.length();i++){
					String string_goodnessIds = array_goodnessIds_tmp.getString(i);
					array_goodnessIds.add(string_goodnessIds);
				}
				JSONArray array_identityIds_tmp = object.getJSONArray("identityIds");
				for(int i = 0;i<array_identityIds_tmp.length();i++){
					String string_identityIds = array_identityIds_tmp.getString(i);

					array_identityIds.add(string_identityIds);
				}

				// Each provider product becomes one display string: title, two spaces, areatitle,
				// two spaces, preincome. For example, title "A", areatitle "B" and preincome "100"
				// give "A  B  100".
				String str = "";
				JSONArray array_providerProducts_obj = object.getJSONArray("providerProduct");
				int i=array_providerProducts_obj.length();
				for (int n=0;n<i;n++)
				{
					str = "";
					str =str+array_providerProducts_obj.getJSONObject(n).getString("title")+"  ";
					str =str+ array_providerProducts_obj.getJSONObject(n).getString("areatitle")+"  ";
					str =str+ array_providerProducts_obj.getJSONObject(n).getString("preincome");
					array_providerProducts.add(str);

				}

			} catch (Exception e) {
			}

			model_info.setFieldsIds(array_fieldsIds);
			model_info.setGoodnessIds(array_goodnessIds);
			model_info.setIdentityIds(array_identityIds);
			model_info.setProviderProduct(array_providerProducts);

		} catch (Exception e) {}
		return model_info;
	}

	/**
	 * Copies eleven string keys into one start-info model. A missing key leaves that field and
	 * every later field unset.
	 */
	public static KFWModel_startInfo getStartInfoJsonString(JSONObject object_tmp)
	{
		KFWModel_startInfo startInfo = new KFWModel_startInfo();

		try{
			startInfo.setAreatitle(object_tmp.getString("areatitle"));
			startInfo.setMobile(object_tmp.getString("mobile"));
			startInfo.setRealname(object_tmp.getString("realname"));

			startInfo.setEmail(object_tmp.getString("email"));
			startInfo.setNum(object_tmp.getString("num"));
			startInfo.setProvidernotice(object_tmp.getString("providernotice"));
			startInfo.setInvoice(object_tmp.getString("invoice"));
			startInfo.setInvoice(object_tmp.getString("invoice"));
			startInfo.setDescription(object_tmp.getString("description"));
			startInfo.setDirectllycontact(object_tmp.getString("directllycontact"));
			startInfo.setType(object_tmp.getString("type"));

		}catch (Exception e)
		{

		}
		return startInfo;
	}

	/**
	 * Reads sender id, sender type, name, avatar and state for each person message. The first
	 * incomplete element ends the list.
	 */
	public static ArrayList<KFWModel_messagePerson> getPersonMessageWithJsonString(JSONArray jsonArray) {
		ArrayList<KFWModel_messagePerson> array_result = new ArrayList<KFWModel_messagePerson>();
		try{
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				KFWModel_messagePerson model_order = new KFWModel_messagePerson();
				model_order.setFromid(object.getString("fromid"));
				model_order.setFromtype(object.getString("fromtype"));
				model_order.setRealname(object.getString("realname"));
				model_order.setAvatar(object.getString("avatar"));
				model_order.setState(object.getString("state"));

				array_result.add(model_order);
			}
		}catch(Exception e){}

		return array_result;
	}

	/**
	 * Eight keys are required for each system message. Only "identitytitle" is optional and
	 * defaults to an empty string through optString.
	 */
	public static ArrayList<KFWModel_messageSystem> getSystemMessageWithJsonString(JSONArray jsonArray) {
		ArrayList<KFWModel_messageSystem> array_result = new ArrayList<KFWModel_messageSystem>();
		try{
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				KFWModel_messageSystem model_order = new KFWModel_messageSystem();
				model_order.setId(object.getString("id"));
				model_order.setTypetitle(object.getString("typetitle"));
				model_order.setTitle(object.getString("title"));
				model_order.setMessage(object.getString("message"));
				model_order.setHreftype(object.getString("hreftype"));
				model_order.setCreatetime(object.getString("createtime"));
				model_order.setState(object.getString("state"));
				model_order.setRelatedobjectid(object.getString("relatedobjectid"));
				model_order.setIdentitytitle(object.optString("identitytitle"));

				array_result.add(model_order);
			}
		}catch(Exception e){}

		return array_result;
	}

	/**
	 * Reads the three item levels and the good rate, then "labelsIds" through getArraylabelsIds,
	 * then "evaluationList" through getUserEvaluationList. Because "labelsIds" is read with
	 * getJSONArray first, a missing "labelsIds" means the evaluation list is never set, even if
	 * present.
	 */
	public static KFWModel_userevalution getUserEvaluationWithJsonString(JSONObject object)
	{
		KFWModel_userevalution model_info = new KFWModel_userevalution();
		try {
			model_info.setGoodrate(object.getString("goodrate"));
			model_info.setItem1level(object.getString("item1level"));
			model_info.setItem2level(object.getString("item2level"));
			model_info.setItem3level(object.getString("item3level"));

			JSONArray array = object.getJSONArray("labelsIds");
			List<String> labelist =getArraylabelsIds(array);
			model_info.setLabelsIds(labelist);

			JSONArray listarray = object.getJSONArray("evaluationList");
			List<Map<String, Object>> evluationsList =  getUserEvaluationList(listarray);
			model_info.setEvaluationList(evluationsList);

		} catch (Exception e) {

		}
		return model_info;
	}

	/**
	 * Collects each array element as a string. A null array throws inside the try and yields an
	 * empty list. Callers therefore get "[]" when they call toString on the result of a missing
	 * array.
	 */
	private static List<String> getArraylabelsIds(JSONArray array)
	{
		List<String> labelist = new ArrayList<String>();
		try {
			int idslength = array.length();
			for (int i=0;i<idslength;i++)
			{
			  labelist.add(array.getString(i));
			}
		}catch (Exception e)
		{

		}
		return labelist;
	}

	/**
	 * Turns each evaluation into a map of seven string entries. The "labels" entry holds the
	 * List.toString form of the label array: ["x","y"] becomes the string "[x, y]". A missing
	 * "labels" array or any required key ends the whole list at that element.
	 */
	private static List<Map<String, Object>> getUserEvaluationList(JSONArray array)
	{
		List<Map<String, Object>> evluations = new ArrayList<Map<String, Object>>();
		try {
			int idslength = array.length();
			for (int i=0;i<idslength;i++)
			{
                Map<String, Object> map = new HashMap<String, Object>();
				map.put("uavatar", array.getJSONObject(i).getString("uavatar"));
				map.put("realname", array.getJSONObject(i).getString("realname"));
				map.put("mobile", array.getJSONObject(i).getString("mobile"));
				map.put("assesslevel", array.getJSONObject(i).getString("assesslevel"));
				map.put("assess", array.getJSONObject(i).getString("assess"));
				String labels = getArraylabelsIds(array.getJSONObject(i).getJSONArray("labels")).toString();
				map.put("labels",labels );
				map.put("time", array.getJSONObject(i).getString("time"));

				evluations.add(map);
			}
		}catch (Exception e)
		{

		}
		return evluations;
	}

	/**
	 * Builds a one-element list from a single evaluation object. Every key is read with optString,
	 * so absent keys become empty strings. An absent "labels" array becomes the string "[]"
	 * through getArraylabelsIds. The catch is reached only by failures outside those optional
	 * reads.
	 */
	public static List<Map<String, Object>> getReadEvalu(JSONObject object)
	{
		List<Map<String, Object>> readevluations = new ArrayList<Map<String, Object>>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
				map.put("uavatar", object.optString("uavatar"));
				map.put("realname", object.optString("realname"));
				map.put("mobile", object.optString("mobile"));
				map.put("assesslevel", object.optString("assesslevel"));
                map.put("item1level", object.optString("item1level"));
                map.put("item2level", object.optString("item2level"));
                map.put("item3level", object.optString("item3level"));
				map.put("assess", object.optString("assess"));
				String labels =getArraylabelsIds(object.optJSONArray("labels")).toString();
				map.put("labels",labels);
				map.put("time", object.optString("time"));
				readevluations.add(map);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return readevluations;
	}

	/**
	 * Combines the single evaluation (built as in getReadEvalu) with the "zonghe" summary. The
	 * evaluations are stored on readRate before "zonghe" is read, so a missing summary still
	 * returns them. If the summary lacks "labelsIds", model_info is filled but never attached,
	 * because setModel_info comes after that read.
	 */
	public static KFWModel_readRate getReadEvaluAll(JSONObject object)
	{
		KFWModel_readRate readRate = new KFWModel_readRate();
		KFWModel_userevalution model_info = new KFWModel_userevalution();
		List<Map<String, Object>> readevluations = new ArrayList<Map<String, Object>>();
		try {
			 Map<String, Object> map = new HashMap<String, Object>();

			map.put("uavatar", object.optString("uavatar"));
			map.put("realname", object.optString("realname"));
			map.put("mobile", object.optString("mobile"));
			map.put("assesslevel", object.optString("assesslevel"));
			map.put("item1level", object.optString("item1level"));
			map.put("item2level", object.optString("item2level"));
			map.put("item3level", object.optString("item3level"));
			map.put("assess", object.optString("assess"));
			String labels =getArraylabelsIds(object.optJSONArray("labels")).toString();
			map.put("labels",labels);
			map.put("time", object.optString("time"));
			readevluations.add(map);
			readRate.setReadEvaluations(readevluations);

			JSONObject zonghe = object.getJSONObject("zonghe");
			model_info.setItem1level(zonghe.optString("item1level"));
			model_info.setItem2level(zonghe.optString("item2level"));
			model_info.setItem3level(zonghe.optString("item3level"));
			model_info.setGoodrate(zonghe.optString("goodrate"));

			JSONArray array = zonghe.getJSONArray("labelsIds");
			List<String> labelist =getArraylabelsIds(array);

			model_info.setLabelsIds(labelist);
			readRate.setModel_info(model_info);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return readRate;
	}

	/**
	 * Turns each source into a model with its title and integer id, initially unselected. A
	 * non-integer or missing "id" ends the list.
	 */
	public static List<KFWModelSource> getConsulAll(JSONArray jsonArray){
			List<KFWModelSource> listSource = new ArrayList<KFWModelSource>();
			try {
				for (int i = 0;i<jsonArray.length();i++)
				{
						KFWModelSource source = new KFWModelSource();
						source.setTitle(jsonArray.getJSONObject(i).getString("title"));
						source.setId(jsonArray.getJSONObject(i).getInt("id"));
						source.setSelect(false);
						listSource.add(source);
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		return listSource;
	}

	/**
	 * Builds customer cards for a consultation tab. The creation time goes through judgeTime. The
	 * state title comes from judgeStateTitle, except on tab 3, which uses the server's
	 * "statetitle". The related product titles are joined into one string, and every card gets a
	 * single call button label.
	 */
	public static List<KFWModelConsult> getConsulList(JSONArray jsonArray,int curTab)
	{
		List<KFWModelConsult> modelList = new ArrayList<KFWModelConsult>();
		try {
			for (int i=0;i<jsonArray.length();i++)
			{
                JSONObject object = jsonArray.getJSONObject(i);
				KFWModelConsult consult = new KFWModelConsult();
				consult.setCusWorkId(object.optInt("workid"));
				consult.setCusUserId(object.getInt("userid"));
				consult.setCusName(object.optString("realname"));
				consult.setCusPhone(object.getString("mobile"));
				// judgeTime parses "createtime" as epoch seconds. A non-numeric value throws
				// NumberFormatException, which ends the whole list at this customer.
				consult.setCusCreateTime(judgeTime(object.getString("createtime")));
				// judgeStateTitle runs for every tab, including tab 3, where its result is
				// discarded. A non-numeric "noticetime" therefore still throws on tab 3 and ends
				// the list.
				String stateTitle = judgeStateTitle(object.optString("noticetime"),curTab);
				if (curTab==3)
					consult.setCusStatetitle(object.getString("statetitle"));
				else consult.setCusStatetitle(stateTitle);
				consult.setCusState(object.getInt("state"));
				consult.setCusSource(object.getString("sharetypename"));
				consult.setCusSremarks(object.optString("note"));
				// "relateproducts" must be present. optJSONArray returns null when it is absent,
				// and the length call below then throws, ending the list with the customers added
				// so far.
				JSONArray jsonArray1 = object.optJSONArray("relateproducts");
				String proname = "";
				for (int j= 0; j<jsonArray1.length();j++)
				{
					JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
					proname = proname + jsonObject1.getString("title")+"、";
				}
				// Each title is followed by the separator, and the trailing one is cut off here.
				// Titles "A" and "B" build "A、B、", which becomes "A、B". An empty array leaves an
				// empty string.
				if (proname.length()>0) {
					proname = proname.substring(0,proname.length()-1);
				}
				consult.setCusMind(proname);

				List<String> btnlist = new ArrayList<String>();
				btnlist.add("打电话");
				consult.setBtnList(btnlist);
				modelList.add(consult);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		return modelList;
	}

	/**
	 * "time" is epoch seconds. Multiplying by 1000 converts it to milliseconds, and the elapsed
	 * milliseconds are divided by 60 and then 1000 as longs, so minutes are truncated before the
	 * float conversion. Created 30 minutes ago gives 30, which is over 20, so a formatted date is
	 * returned. Created 20 minutes 59 seconds ago gives 20, which returns the fixed prompt
	 * instead.
	 */
	private static  String judgeTime(String time)
	{
		long curTime = System.currentTimeMillis();
		long times = Long.parseLong(time);
		// minutes elapsed since creation
		float minutes = (curTime - times*1000)/60/1000;
		if (minutes>20) return getTime(time, new SimpleDateFormat("yyyy.MM.dd HH:mm"));
		else
		return "请尽快联系";
	}

	/**
	 * An empty notice time always yields the same fixed label used for the overdue case. Otherwise
	 * the seconds are converted to milliseconds. A notice time already in the past (diff above 0)
	 * also yields that label. A future notice time picks a per-tab label for tabs 0, 2 and 3, and
	 * any other tab falls back to the overdue label. For example, a notice one hour ahead on tab 2
	 * gives diff below 0 and so the tab-2 label.
	 */
	private static String judgeStateTitle(String time,int curTab)
	{
		String s;
		if (time.equals("")) s = "超时待跟进";
		else
		{long curTime = System.currentTimeMillis();
		long times = Long.parseLong(time);
		long diff = (curTime - times*1000);
		if (diff>0) s= "超时待跟进";
		else if(curTab==0) s= "新分配客户";
		else if (curTab==2) s= "待跟进";
		else if(curTab==3)  s= "跟进结束";
		else s= "超时待跟进";
		}
		return s;
	}


	/**
	 * Groups call records under each customer. Customer fields use optInt and optString, so they
	 * default to 0 or an empty string. The "c" key is stored as the customer time. Each call in
	 * "data" becomes a map with a clock time, a state text, a cases text, the raw state number,
	 * the product title and "tid".
	 */
	public static List<KFWModelConsult> getConsulPhoneList(JSONArray jsonArray) {
		List<KFWModelConsult> modelList = new ArrayList<KFWModelConsult>();
		try{
			for (int i=0;i<jsonArray.length();i++)
			{
				JSONObject object = jsonArray.getJSONObject(i);
				KFWModelConsult consult = new KFWModelConsult();
				consult.setCusUserId(object.optInt("userid"));
				consult.setCusName(object.optString("realname"));
				consult.setCusPhone(object.optString("usermobile"));
				consult.setCusTime(object.optString("c"));
				// "data" must be present. If it is absent, optJSONArray returns null and the
				// length check throws, ending the list.
				JSONArray jsonArray1 = object.optJSONArray("data");
				List<Map<String,String>> lisp = new ArrayList<Map<String,String>>();
				if(jsonArray1.length()>0)
				{
					SimpleDateFormat formatter=new SimpleDateFormat("HH:mm");
					for (int j=0;j<jsonArray1.length();j++)
					{
						JSONObject jsonObject = jsonArray1.getJSONObject(j);
						Map<String,String> map = new HashMap<String, String>();
						map.put("time",getTime(jsonObject.getString("startcalltime"),formatter));
						// State 2 is the only connected case, and its cases entry carries the
						// server's "calltimelength". State 0 maps to one not-connected reason.
						// Every other value, including unknown ones, maps to the second
						// not-connected reason.
						if(jsonObject.getInt("state")==2){
							map.put("state", "已接通");
							map.put("cases",jsonObject.getString("calltimelength"));
						}else if(jsonObject.getInt("state")==0) {
							map.put("state", "未接通");
							map.put("cases", "用户未接通");
						}
						else {
							map.put("state", "未接通");
							map.put("cases", "服务商未接通");
						}
						map.put("statenum",jsonObject.getInt("state")+"");
						map.put("product", jsonObject.getString("title"));
						map.put("tid", jsonObject.getInt("tid")+"");
						lisp.add(map);
					}
				}
				consult.setListPrecords(lisp);
				List<String> btnlist = new ArrayList<String>();
				btnlist.add("打电话");
				consult.setBtnList(btnlist);
				modelList.add(consult);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}


		return modelList;
	}

	/**
	 * Shared formatter for epoch-second strings. The literal "0" becomes a fixed placeholder
	 * instead of the 1970 date. Any other value is multiplied by 1000 and formatted with the
	 * caller's SimpleDateFormat in the default time zone. An empty or non-numeric string throws
	 * NumberFormatException to the caller, whose catch then ends its parse.
	 */
	private static String getTime(String time,SimpleDateFormat formatter)
	{
		String s ;
		if (time.equals("0")) s="无";
		else {
			Date date = new Date();
			date.setTime(Long.parseLong(time)*1000);
			s = formatter.format(date);
		}
	  return s;
	}

	/**
	 * Overload that parses one client's detail rather than a list. Contact fields come from the
	 * top level, and work-order fields come from the nested "workorders" object. Both notice time
	 * and update time are formatted as "yyyy.MM.dd HH:mm".
	 */
	public static KFWModelClients getConsulList(JSONObject jsonObject) {

		KFWModelClients clients = new KFWModelClients();
        try {
			clients.setUserId(jsonObject.getInt("userid"));
			clients.setRealName(jsonObject.getString("realname"));
			clients.setMobile(jsonObject.getString("mobile"));
			clients.setQq(jsonObject.getString("qq"));
			clients.setWeixin(jsonObject.getString("weixin"));
			clients.setEmail(jsonObject.getString("email"));
			clients.setCompany(jsonObject.getString("company"));
			clients.setType(jsonObject.getInt("type"));

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			JSONObject jsonObject1 = jsonObject.getJSONObject("workorders");
			clients.setStatetitle(jsonObject1.getString("statetitle"));
			clients.setSharetype(jsonObject1.getString("sharetype"));
			clients.setNoticetime(getTime(jsonObject1.getString("noticetime"), formatter));
			clients.setUpdatetime(getTime(jsonObject1.getString("updatetime"), formatter));
			clients.setState(jsonObject1.getInt("state"));
			JSONArray jsonArray = jsonObject1.optJSONArray("relateproducts");
			// The product list stays null when "relateproducts" is absent or empty. Callers
			// receive null rather than an empty list in that case.
			List<String> list = null;
			if (jsonArray != null && jsonArray.length() > 0) {
				list = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getJSONObject(i).getString("title"));
				}
			}
			clients.setListprod(list);

		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return clients;
	}

	/**
	 * Parses a different record shape for each tab value: 0 is call records per user, 1 is work
	 * orders, 2 is orders with provider and notes, and 3 is orders with progress step. Any other
	 * tab returns an empty list. The full date-time formatter and the clock-only formatter are
	 * created once and shared by all elements.
	 */
	public static List<KFWModelConMsg> getConMsgList(JSONArray jsonArray,int tab) {
		List<KFWModelConMsg> list = new ArrayList<KFWModelConMsg>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");

		try {
			if (tab==0)
			{
				for (int i =0;i<jsonArray.length();i++)
				{
					JSONObject jsonObject= jsonArray.getJSONObject(i);
					KFWModelConMsg conMsg = new KFWModelConMsg();
					conMsg.setUserId(jsonObject.getInt("userid"));
					conMsg.setPhone(jsonObject.getString("usermobile"));
					conMsg.setAdviceTime(jsonObject.getString("c"));
					// On tab 0, "data" is required through getJSONArray, and a missing array ends
					// the list.
					JSONArray jsonArray1 = jsonObject.getJSONArray("data");
					List<Map<String,String>> listp= new ArrayList<Map<String,String>>();
					for(int j=0;j<jsonArray1.length();j++)
					{
						JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
						Map<String, String> map = new HashMap<String, String>();
						map.put("time", getTime(jsonObject1.getString("startcalltime"),formatter2));
					int stateindex =	jsonObject1.getInt("state");
						// Only states 0, 1 and 2 add state and cases entries. Any other value
						// leaves both keys out of the map, while "statenum" still records the raw
						// number.
						if(stateindex==0)
						{
							map.put("state", "未接通");
							map.put("cases", "用户未接通");
						}else if(stateindex==1)
						{
							map.put("state", "未接通");
							map.put("cases", "服务商未接通");
						}else if(stateindex==2)
						{
							map.put("state", "已接通");
							map.put("cases", jsonObject1.getString("calltimelength"));
						}
						map.put("product", jsonObject1.getString("title"));
						map.put("tid", jsonObject1.getInt("tid") + "");
						map.put("workid", jsonObject1.getInt("workid") + "");
						map.put("noteid", jsonObject1.getInt("noteid") + "");
						map.put("statenum",stateindex+"");
						listp.add(map);
					}
					// Notes are optional here. The remarks list is set only when "notecontent"
					// exists and is non-empty, so otherwise the model keeps whatever default it
					// has.
					JSONArray jsonArray2 =  jsonObject.optJSONArray("notecontent");
					if (jsonArray2!=null&&jsonArray2.length()>0)
					{
						List<String> listr= new ArrayList<String>();
					 for (int j=0;j<jsonArray2.length();j++)
					 {
						 JSONObject jsonObject1 = jsonArray2.getJSONObject(j);
						 listr.add(jsonObject1.getString("content"));
					 }
						conMsg.setListremarks(listr);
					}

					conMsg.setListPrecords(listp);
					List<String> btnlist = new ArrayList<String>();
					btnlist.add("打电话");
					conMsg.setBtnList(btnlist);
					list.add(conMsg);
				}
			}else if (tab==1)
			{
				for (int i=0;i<jsonArray.length();i++)
				{
					JSONObject jsonObject= jsonArray.getJSONObject(i);
					KFWModelConMsg conMsg = new KFWModelConMsg();
					conMsg.setUserId(jsonObject.getInt("userid"));
					conMsg.setWorkId(jsonObject.getInt("workid"));
					conMsg.setFollowState(jsonObject.getString("statetitle"));
					conMsg.setPhone(jsonObject.getString("mobile"));
					conMsg.setCreateTime(getTime(jsonObject.getString("createtime"),formatter));
					conMsg.setFollowTime(getTime(jsonObject.getString("noticetime"),formatter));
					// Maps "sharetype" to a source label. 1 through 4 each have their own label,
					// and any other value reuses the label for 2.
					int sourcetype = jsonObject.getInt("sharetype");
					switch (sourcetype)
					{
						case 1 : conMsg.setAdviceSource("电话咨询");
							break;
						case 2 : conMsg.setAdviceSource("客服分配");
							break;
						case 3 : conMsg.setAdviceSource("未支付订单");
							break;
						case 4 : conMsg.setAdviceSource("自己创建");
							break;
						default:conMsg.setAdviceSource("客服分配");
							break;
					}
					// The related products feed two outputs: a separator-joined title string for
					// the summary, and a list of maps holding "pid" as "id" plus "title". An
					// absent array throws at the length call and ends the list.
					JSONArray jsonArray1 = jsonObject.optJSONArray("relateproducts");
					List<Map<String,String>> lisproduct= new ArrayList<Map<String,String>>();
					String proname = "";
					for (int j = 0;j<jsonArray1.length();j++)
					{
						JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
						proname= proname + jsonObject1.getString("title")+"、";
						Map<String,String > map = new HashMap<String, String>();
						map.put("id",jsonObject1.getInt("pid")+"");
						map.put("title",jsonObject1.getString("title"));
						lisproduct.add(map);
					}
					conMsg.setListProduct(lisproduct);
					if (proname.length()>0) {
						proname = proname.substring(0,proname.length()-1);
					}
					conMsg.setAdviceMind(proname);
					// On tab 1, "notecontent" is read with getJSONArray, so a missing key ends the
					// list, and the null check only matters for the non-null result. An empty
					// array falls back to the element's top-level "content" string as the single
					// remark.
					JSONArray  jsonArray2 = jsonObject.getJSONArray("notecontent");
					List<String> listr = new ArrayList<String>();
					if (jsonArray2!=null&&jsonArray2.length()>0)
					{
						for (int m=0;m<jsonArray2.length();m++)
						{
							JSONObject jsonObject1 = jsonArray2.getJSONObject(m);
							listr.add(jsonObject1.getString("content"));
						}
					}else {
						listr.add(jsonObject.getString("content"));
					}
					conMsg.setListremarks(listr);
					List<String> btnlist = new ArrayList<String>();
					btnlist.add("打电话");
					conMsg.setBtnList(btnlist);
					list.add(conMsg);

				}

			}else if (tab==2)
			{
				// Tab 2 orders carry number, product title, quantity, creation time, state title
				// and provider name. The remarks are set only when "notecontent" has entries.
				for (int i=0;i<jsonArray.length();i++)
				{
					JSONObject jsonObject= jsonArray.getJSONObject(i);
					KFWModelConMsg conMsg = new KFWModelConMsg();
					conMsg.setOrderNumber(jsonObject.getString("ordersno"));
					conMsg.setProductName(jsonObject.getString("title"));
					conMsg.setProductNumber(jsonObject.getString("num"));
					conMsg.setCreateTime(getTime(jsonObject.getString("createtime"),formatter));
					conMsg.setFollowState(jsonObject.getString("statetitle"));
					conMsg.setProviderName(jsonObject.getString("providerrealname"));
					JSONArray jsonArray1 = jsonObject.optJSONArray("notecontent");
					if (jsonArray1!=null&&jsonArray1.length()>0)
					{
						List<String> list1 = new ArrayList<String>();
						for (int j=0;j<jsonArray1.length();j++)
						{
							JSONObject jsonObject1= jsonArray1.getJSONObject(j);
							list1.add(jsonObject1.getString("content"));
						}
						conMsg.setListremarks(list1);
					}
					list.add(conMsg);

				}
			}else if (tab==3)
			{
				// Tab 3 orders add the "flowsteptitle" progress text and have no remarks or
				// buttons.
				for (int i =0;i<jsonArray.length();i++)
				{
					JSONObject jsonObject= jsonArray.getJSONObject(i);
					KFWModelConMsg conMsg = new KFWModelConMsg();
					conMsg.setOrderNumber(jsonObject.getString("ordersno"));
					conMsg.setProductName(jsonObject.getString("title"));
					conMsg.setProductNumber(jsonObject.getString("num"));
					conMsg.setProductSpeed(jsonObject.getString("flowsteptitle"));
					conMsg.setCreateTime(getTime(jsonObject.getString("createtime"),formatter));
					list.add(conMsg);
				}
			}

		}catch (Exception e)
		{
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Turns each flat call-history entry into a consultation holding exactly one call record. The
	 * same "startcalltime" is formatted twice: as "yyyy.MM.dd" for the card date and as "HH:mm"
	 * for the record time.
	 */
	public static List<KFWModelConsult> getConHistoryList(JSONArray jsonArray)
	{
		List<KFWModelConsult> list = new ArrayList<KFWModelConsult>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");

		try {
			for (int i=0;i<jsonArray.length();i++)
			{
				JSONObject jsonObject= jsonArray.getJSONObject(i);
				KFWModelConsult consult = new KFWModelConsult();
				consult.setCusName(jsonObject.getString("realname"));
				consult.setCusPhone(jsonObject.getString("usermobile"));
				consult.setCusCreateTime(getTime(jsonObject.getString("startcalltime"),formatter));
				List<Map<String,String>> list1 = new ArrayList<Map<String,String>>();
				Map<String,String> map = new HashMap<String, String>();
				map.put("time",getTime(jsonObject.getString("startcalltime"),formatter2));
				int state = jsonObject.getInt("state");

				// State 0 and state 2 are handled as in the other call lists. Every other state,
				// unknown values included, is reported with the provider-side not-connected
				// reason.
				if (state==0)
				{
					map.put("state","未接通");
					map.put("cases","用户未接通");

				}else if (state==2)
				{
					map.put("state","已接通");
					map.put("cases", jsonObject.getString("calltimelength"));
				}else {
					map.put("state","未接通");
					map.put("cases","服务商未接通");
				}
				map.put("statenum",state+"");
				map.put("product", jsonObject.getString("title"));
				list1.add(map);
				consult.setListPrecords(list1);
				list.add(consult);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Builds a three-level product tree: types, their "children", and those children's "children".
	 * Leaf values use optInt and optString, so they default to 0 and an empty string. Both
	 * "children" arrays must be present, because a null array throws at its length call. That ends
	 * the parse without adding the current type.
	 */
	public static List<KFWProductBean> getProductList(JSONArray jsonArray)
	{
		List<KFWProductBean> list = new ArrayList<KFWProductBean>();
		try {
			for (int i=0;i<jsonArray.length();i++)
			{
				KFWProductBean typeBean = new KFWProductBean();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				typeBean.setTypeId(jsonObject.optInt("id"));
				typeBean.setTypeTitle(jsonObject.optString("title"));
				JSONArray jsonArray1 = jsonObject.optJSONArray("children");
				List<KFWProductBean.ProductChildren> tList = new ArrayList<KFWProductBean.ProductChildren>();
				for (int j=0;j<jsonArray1.length();j++)
				{
					JSONObject jsonObject1 = jsonArray1.optJSONObject(j);
					// ProductChildren and ChildrenBean are inner classes, so each instance is
					// created through its enclosing object with outer.new.
					KFWProductBean.ProductChildren children = typeBean.new ProductChildren();
					children.setCid(jsonObject1.optInt("id"));
					children.setCtitle(jsonObject1.optString("title"));
					JSONArray jsonArray2 = jsonObject1.optJSONArray("children");
					List<KFWProductBean.ProductChildren.ChildrenBean> cList = new ArrayList<KFWProductBean.ProductChildren.ChildrenBean>();
					for (int m = 0;m<jsonArray2.length();m++)
					{
						JSONObject jsonObject2 = jsonArray2.optJSONObject(m);
						KFWProductBean.ProductChildren.ChildrenBean bean = children.new ChildrenBean();
						bean.setId(jsonObject2.optInt("id"));
						bean.setTitle(jsonObject2.optString("title"));
						cList.add(bean);
					}
					children.setcList(cList);
					tList.add(children);
				}
				typeBean.settList(tList);
				list.add(typeBean);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns only leaf beans. The KFWProductBean and ProductChildren made here exist solely to
	 * provide the enclosing instances the inner ChildrenBean constructor needs, and they are not
	 * returned. "productid" is stored as the bean id.
	 */
	public static List<KFWProductBean.ProductChildren.ChildrenBean> getEditProductList(JSONArray jsonArray)
	{
		List<KFWProductBean.ProductChildren.ChildrenBean> list = new ArrayList<KFWProductBean.ProductChildren.ChildrenBean>();
		try {
			for (int i =0;i<jsonArray.length();i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				KFWProductBean bean = new KFWProductBean();
				KFWProductBean.ProductChildren children = bean.new ProductChildren();
				KFWProductBean.ProductChildren.ChildrenBean childBean = children.new ChildrenBean();
				childBean.setId(jsonObject.getInt("productid"));
				childBean.setTitle(jsonObject.getString("title"));
				list.add(childBean);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one clue bean per element. The assigned and return times are read with optInt, so an
	 * absent value becomes 0, and getTime turns 0 into its placeholder rather than a 1970 date.
	 * "intentionext" must be present, and its values of any JSON type are joined with the
	 * separator. "returncode" is stored as a string, defaulting to "0".
	 */
	public static List<KFWDisClueBean> getClueBeanList(JSONArray jsonArray)
	{
		List<KFWDisClueBean> list = new ArrayList<KFWDisClueBean>();
		try {
			for (int i=0;i<jsonArray.length();i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				KFWDisClueBean bean = new KFWDisClueBean();
				bean.setClueId(jsonObject.getString("id"));
				bean.setCustomerName(jsonObject.getString("realname"));
				bean.setDistributionTime(getTime(""+jsonObject.optInt("assignedtime"), new SimpleDateFormat("yyyy-MM-dd HH:mm")));
				bean.setFailureTime(jsonObject.getString("howLongTimeout"));
				bean.setIntentionArea(jsonObject.getString("areatitle"));
				bean.setIntentionProduct(jsonObject.getString("producttitle"));
				JSONArray array = jsonObject.optJSONArray("intentionext");
				String intentionext = "";
				for (int j=0;j<array.length();j++)
				{
				intentionext = intentionext + array.get(j)+"、";
				}
				if (intentionext.length()>0) {
					intentionext = intentionext.substring(0, intentionext.length() - 1);
				}
				bean.setIntentionSupplement(intentionext);
				bean.setClueState(""+jsonObject.optInt("returncode"));
				bean.setReturntime(getTime(""+jsonObject.optInt("returntime"),new SimpleDateFormat("yyyy-MM-dd HH:mm")));
				list.add(bean);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The bean is created on the first line of the try, so a non-null bean is returned with
	 * whatever was set before a failure. Fields are read in order, so a failure in the audio lists
	 * leaves "isSales" and the notes unset.
	 */
	public static KFWDisClueBean getClueDetailBean(JSONObject jsonObject)
	{
		KFWDisClueBean bean = null;
		try {
			 bean = new KFWDisClueBean();
			bean.setCustomerName(jsonObject.getString("realname"));
			bean.setFailureTime(jsonObject.getString("howLongTimeout"));
			bean.setIntentionArea(jsonObject.getString("areatitle"));
			bean.setIntentionProduct(jsonObject.getString("producttitle"));
			bean.setAssignedtime(jsonObject.getInt("assignedtime"));
			bean.setIsDownTime(jsonObject.getString("isHoliday"));
			bean.setCalledTime(jsonObject.getInt("calledtime"));
			bean.setTimeOut(jsonObject.getInt("timeout"));
			bean.setCountdown(jsonObject.getInt("countdown"));
			JSONArray array = jsonObject.optJSONArray("intentionext");
			String intentionext = "";
			for (int j=0;j<array.length();j++)
			{
				intentionext = intentionext + array.get(j)+"、";
			}
			if (intentionext.length()>0) {
				intentionext = intentionext.substring(0, intentionext.length() - 1);
			}
			bean.setIntentionSupplement(intentionext);
			bean.setState(jsonObject.getInt("state"));

			bean.setPhoneShow(jsonObject.getInt("phoneShow"));
			// When "phoneShow" is 1, the mobile field holds "subTel" and the extension is stored
			// separately. Any other value uses the plain "mobile" key and leaves the extension
			// unset.
			if (bean.getPhoneShow()==1)
			{
				bean.setMobile(""+jsonObject.optString("subTel"));
				bean.setSubExt(jsonObject.optString("subExt"));
			}else
			{
				bean.setMobile(jsonObject.optString("mobile"));
			}
			// "audioList" and "serviceVoice" must be present, because optJSONArray gives null and
			// the length check then throws. Each list is attached only when it has entries, and
			// each entry keeps its url and a formatted start time.
			JSONArray audioArray = jsonObject.optJSONArray("audioList");
			if (audioArray.length()>0)
			{
				List<Map<String,String>> list = new ArrayList<Map<String, String>>();
				for (int j=0;j<audioArray.length();j++)
				{
					JSONObject object=audioArray.getJSONObject(j);
					Map<String,String> map = new HashMap<String, String>();
					map.put("url",object.getString("url"));
					map.put("starttime",getTime(object.getString("starttime"),new SimpleDateFormat("yyyy-MM-dd HH:mm")));
				 list.add(map);
				}
				bean.setAudioList(list);
			}
			JSONArray serviceVoiceArray = jsonObject.optJSONArray("serviceVoice");
			if (serviceVoiceArray.length()>0)
			{
				List<Map<String,String>> serviceList = new ArrayList<Map<String, String>>();
				for (int j=0;j<serviceVoiceArray.length();j++)
				{
					JSONObject object=serviceVoiceArray.getJSONObject(j);
					Map<String,String> map = new HashMap<String, String>();
					map.put("url",object.getString("url"));
					map.put("starttime",getTime(object.getString("starttime"),new SimpleDateFormat("yyyy-MM-dd HH:mm")));
					serviceList.add(map);
				}
				bean.setAudioServiceList(serviceList);
			}
			bean.setIsSales(jsonObject.getInt("isSales"));
			// The note contents are joined with newlines, and the final newline is removed.
			// Contents "a" and "b" give "a\nb".
			JSONArray noteArray  = jsonObject.optJSONArray("note");
			String noteStr="";
			for (int j=0;j<noteArray.length();j++)
			{
				JSONObject noteObject = noteArray.getJSONObject(j);
				noteStr= noteStr+noteObject.getString("content")+"\n";
			}
			if (noteStr.length()>0) {
				noteStr = noteStr.substring(0,noteStr.length()-1);
			}
			bean.setNoteStr(noteStr);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
			return bean;
	}

	/**
	 * Returns one map per reason, holding the integer "reasonId" as a string and the "content"
	 * text. The list is created inside the try, so it is non-null even when the array is null or
	 * an element is malformed; it then holds the entries parsed before the failure.
	 */
	public static List<Map<String,String>> getReturnReason(JSONArray jsonArray)
	{
		List<Map<String,String>> list = null;
		try {
			list = new ArrayList<Map<String, String>>();
			for (int i =0;i<jsonArray.length();i++)
			{
				Map<String,String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("reasonId",""+jsonObject.getInt("reasonId"));
				map.put("content",jsonObject.getString("content"));
				list.add(map);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

}
