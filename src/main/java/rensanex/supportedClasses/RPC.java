package rensanex.supportedClasses;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the remote JSON-RPC endpoint. Every public wrapper follows one pattern. It calls
 * RpcCall, and on a null result asks the user whether to retry. Yes repeats the whole call by
 * recursion, with no limit. No returns a fallback value that differs from method to method.
 */
public class RPC {
    static String url=System.getProperty("rensanex.rpc.url","https://www.rpc-server.example/wp-content/plugins/rpc-plugin"); //URL of RPC server, the rensanex.rpc.url setting
    /**
     * Makes an HTTP request to a remote JSON-RPC Server
     * @param funName JSon-RPC function to be called
     * @param params Array of parameters being passed
     * @return response of the server, or null on error
     */
    public static JSONObject RpcCall(String funName,Object[] params)
    {
        try
        {
                // The script name is appended to url with its own slash, so url is kept without a
                // trailing slash.
                HttpURLConnection connection=  (HttpURLConnection) new URL(url+"/jsonrpc.php").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);  
                //strip the class prefix from the function name
                
                String urlParameters="function="+URLEncoder.encode(funName.replace("Rensanex.",""),"UTF-8");
                // Parameters are sent as form fields in array notation: a scalar becomes data[i]
                // and an array becomes data[i][j]. For example, params {"a", new Object[]{1,2}}
                // gives data[0]=a&data[1][0]=1&data[1][1]=2. Here i counts top-level params only.
                int i=0;
                    //If parameters are passed
                    for(Object temp:params)  {
                        // A null parameter throws here and ends in the retry dialog, the same as a
                        // network failure. Array parameters must be Object[] or a subtype such as
                        // String[]. A primitive array passes isArray but fails the cast.
                        if(temp.getClass().isArray())
                        {
                            int j=0;
                            for(Object temp2:(Object[])temp)
                            {
                                // Only one level is expanded. A deeper array is sent as its
                                // toString text, and a null element throws.
                                urlParameters+="&data["+i+"]["+j+"]="+URLEncoder.encode(temp2.toString(),"UTF-8");
                                j++;
                            }

                        }
                        else
                        {
                            urlParameters+="&data["+i+"]="+URLEncoder.encode(temp.toString(),"UTF-8");

                        }
                        i++;
                    }
                
                // Send post request
                DataOutputStream wr = new DataOutputStream(
                connection.getOutputStream());
                // writeBytes keeps only the low byte of each char. The body is pure ASCII because
                // every value went through URLEncoder and the keys are ASCII.
                wr.writeBytes(urlParameters);

                wr.flush();
                wr.close();
                
                //validate response
                if (connection.getResponseCode() / 100 != 2) {
                    throw new Exception(
                            "invalid response code : " + connection.getResponseCode());
                }

                //read response
                BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
                StringBuffer response = new StringBuffer();
                
                String inputLine;
                while ((inputLine = in.readLine()) != null) response.append(inputLine);
                in.close();

                // A body that is not a JSON object throws JSONException here and also becomes a
                // null return.
                return new JSONObject(response.toString());
            
        }
        catch (Exception ex)
        {
             // Every failure, including bad parameters and malformed JSON, becomes null; the
             // reason goes only to stderr.
             System.err.println("RpcCall: "+ex.getMessage());
        }
        return null;
    }
    /**
     * Get latest version of Rensanex
     * @param sender parent component for the error dialog
     * @return latest version of Rensanex
     */
    public static String GetLatestVer(Component sender)
    {
        // Callers must tell null (user gave up after an error) apart from "" (server returned a
        // null result).
        JSONObject res = RpcCall("mvc_get_latest_ver",new Object[]{});
        if(res==null)
        {
            if(ErrorMsg(sender)) return GetLatestVer(sender);
            return null;
        }
        else return (res.isNull("result"))?"":res.get("result").toString();
    }
    
    /**
     * Validate Login to access Rensanex Account
     * @param username Username to be validated
     * @param password Password to be validated
     * @param sender parent component for the error dialog
     * @return -1 on connection error, otherwise the code returned by the server
     */
    public static int ValidateLogin(String username,String password,Component sender)
    {
        // -1 means a connection failure and 0 a null result. A non-numeric result throws
        // JSONException to the caller, because this call is outside RpcCall's catch.
        JSONObject res = RpcCall("validate_login",new Object[]{username,password});
        if(res==null)
        {
            if(ErrorMsg(sender)) return ValidateLogin(username,password,sender);
            return -1;
        }
        else return (res.isNull("result"))?0:res.getInt("result");
    }
    
    /**
     * Store user's feedbacks to Rensanex
     * @param suggestion Feedback by user
     * @param email Email ID to be provided by user(optional)
     * @param username Username of user
     * @param sender parent component for the error dialog
     * @return result reported by the server
     */
    public static boolean Feedback(String suggestion,String email,String username,Component sender)
    {
        JSONObject res = RpcCall("feedback_request",new Object[]{suggestion,email,username});
        if(res==null)
        {
            if(ErrorMsg(sender)) return Feedback(suggestion,email,username,sender);
            return false;
        }
        else return (res.isNull("result"))?false:res.getBoolean("result");
    }
    
    /**
     * Blank fields are replaced by a placeholder so the server always gets a value. Description
     * and email get one leading space, the rest two. Username is sent as is. A null argument
     * throws at isEmpty before any request.
     */
    public static boolean SupportRequest(String Description,String email,String username,String os,String ModgVer,String MineVer,String ModInstalling,Component sender)
    {
        JSONObject res = RpcCall("support_request",new Object[]{(Description.isEmpty())?" **Not mentioned**":Description,
            (email.isEmpty())?" **Not mentioned**":email,username,(os.isEmpty())?"  **Not mentioned**":os,(ModgVer.isEmpty())?"  **Not mentioned**":ModgVer,(MineVer.isEmpty())?"  **Not mentioned**":MineVer,
            (ModInstalling.isEmpty())?"  **Not mentioned**":ModInstalling});
        if(res==null)
        {
            if(ErrorMsg(sender)) return SupportRequest(Description,email,username,os,ModgVer,MineVer,ModInstalling,sender);
            return false;
        }
        else return (res.isNull("result"))?false:res.getBoolean("result");
    }
    
    /**
     * Returns the list of available Minecraft versions that has mods available in Rensanex
     * @param sender parent component for the error dialog
     * @return List of Minecraft Versions
     */
    public static String[] GetVersionsAvailableForNewMC(Component sender)
    {
        JSONObject res = RpcCall("get_versions_available_for_new_MC",new Object[]{});
        if(res==null)
        {
            if(ErrorMsg(sender)) return GetVersionsAvailableForNewMC(sender);
            return new String[0];
        }
        else return (res.isNull("result"))?new String[0]:jsonArrayToStringArray(res.getJSONArray("result"));
    }
    
    /**
     * Add Profile and enable all mods that are supported under that profile to Rensanex.installer
     * @param jsonValue Informations of Rensanex.installer
     * @param profileName Profile to be enabled
     * @param sender parent component for the error dialog
     * @return Updated informations of Rensanex.installer
     */
    public static String AddProfileToJson(String jsonValue,String profileName,Component sender)
    {
        JSONObject res=RpcCall("add_profile_to_json",new Object[]{jsonValue,profileName});
        if(res==null)
        {
            if(ErrorMsg(sender)) return AddProfileToJson(jsonValue,profileName,sender);
            return null;
        }
        else return (res.isNull("result"))?"":res.get("result").toString();
    }
    
    /**
     * Remove Profile and disable all mods that are enabled and separetly installed under that profile from Rensanex.installer
     * @param jsonValue Informations of Rensanex.installer
     * @param profileName Profile to be disabled
     * @param sender parent component for the error dialog
     * @return Updated informations of Rensanex.installer
     */
    public static String RemoveProfilefromJson(String jsonValue,String profileName,Component sender)
    {
        JSONObject res=RpcCall("remove_profile_from_json",new Object[]{jsonValue,profileName});
        if(res==null)
        {
            if(ErrorMsg(sender)) return RemoveProfilefromJson(jsonValue,profileName,sender);
            return null;
        }
        else return (res.isNull("result"))?"":res.get("result").toString();
    }
    
    /**
     * Get type of supported Mods and their corresponding Mods of a particular Minecraft version 
     * @param versionValue Minecraft Version
     * @param sender parent component for the error dialog
     * @return Names of mod types and their corresponding Mods
     */
    public static JSONArray ModTypesAndMinecraftVersion(String versionValue,Component sender)
    {
        JSONObject res=RpcCall("mod_types_and_minecraft_ver",new Object[]{versionValue});
        if(res==null)
        {
            if(ErrorMsg(sender)) return ModTypesAndMinecraftVersion(versionValue,sender);
            return null;
        }
        else return (res.isNull("result"))?null:res.getJSONArray("result");
    }
    
    /**
     * On connection failure this returns {{"-1"}}, and on a null result it returns {{}}. Callers
     * detect failure by that single "-1" cell.
     */
    public static String[][] GetPartsByModId(int id,int userId,Component sender)
    {
        JSONObject res =RpcCall("get_parts_by_mod_id",new Object[]{id,userId});
        if(res==null)
        {
            if(ErrorMsg(sender)) return GetPartsByModId(id,userId,sender);
            return new String[][]{{"-1"}};
        }
        else return (res.isNull("result"))?new String[][]{new String[0]}:convertToStringArray(res.getJSONArray("result"));
    }
    
    public static String[][] GetModsUpdateDate(String version,Component sender)
    {
        JSONObject res =RpcCall("get_mods_update_date",new Object[]{version});
        if(res==null)
        {
            if(ErrorMsg(sender)) return GetModsUpdateDate(version,sender);
            return new String[][]{new String[0]};
        }
        else return (res.isNull("result"))?new String[][]{new String[0]}:convertToStringArray(res.getJSONArray("result"));
    }
    
    /**
     * ids travels as one parameter, so its elements arrive as data[2][j]. A connection failure
     * returns "", the same as a null result.
     */
    public static String AddInstallerProfile(String id,String data,Object[] ids,Component sender)
    {
        JSONObject res = RpcCall("add_installer_profile",new Object[]{id,data,ids});
        if(res==null)
        {
            if(ErrorMsg(sender)) return AddInstallerProfile(id,data,ids,sender);
            return "";
        }
        else return (res.isNull("result"))?"":res.get("result").toString();
    }
        
    public static String removeInstallerProfile(int id,String data,Object[] ids,String ver, Component sender)
    {
        JSONObject res = RpcCall("remove_installer_profile",new Object[]{id,data,ids,ver});
        if(res==null)
        {
            if(ErrorMsg(sender)) return removeInstallerProfile(id,data,ids,ver,sender);
            return "";
        }
        else return (res.isNull("result"))?"":res.get("result").toString();
    }
    
    /**
     * ids is itself the parameter list, so each id is sent as data[i], not data[0][j].
     */
    public static String[][] GetConflictionParts(Object[] ids,Component sender)
    {
        JSONObject res = RpcCall("get_confliction_parts",ids);
        if(res==null)
        {
            if(ErrorMsg(sender)) return GetConflictionParts(ids,sender);
            return new String[][]{new String[0]};
        }
        else return (res.isNull("result"))?new String[][]{new String[0]}:convertToStringArray(res.getJSONArray("result"));
    }
    
    /**
     * param is the parameter list itself. Each result element must be a JSON object for Mod to be
     * built from it.
     */
    public static Mod[] Modifications(String[] param,Component sender)
    {
        JSONObject res=RpcCall("modifications",param);
        if(res==null)
        {
            if(ErrorMsg(sender)) return Modifications(param,sender);
            return new Mod[0];
        }
        else 
        {
            if(res.isNull("result")) return new Mod[0];
            else
            {
                JSONArray resultArray = res.getJSONArray("result");
                Mod[] mods = new Mod[resultArray.length()];
                for(int i=0;i<resultArray.length();i++) mods[i] = new Mod(resultArray.getJSONObject(i));
                return mods;
            }
        }
    }
    
    private static boolean ErrorMsg(Component sender)
    {
        // Closing the dialog returns -1 and counts as No.
        if(JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(sender, "Error while connecting to server. Do you want to retry?","Error",JOptionPane.YES_NO_OPTION)) return true;
        else return false;
    }
    
    /**
     * Every element of obj must be a JSON array, or getJSONArray throws. Rows may differ in
     * length.
     */
    public static String[][] convertToStringArray(JSONArray obj)
    {
        String[][] ret=new String[obj.length()][];
        for(int i=0;i<obj.length();i++)
        {
            JSONArray row=obj.getJSONArray(i);
            ret[i]=jsonArrayToStringArray(row);
        }
        return ret;
    }
    
    public static String[] jsonArrayToStringArray(JSONArray ja)
    {
        String[] list=new String[ja.length()];
        if (ja != null) { 
           for (int i=0; i<ja.length(); i++){ 
             // JSON null elements become "" rather than the text "null".
             list[i]=(ja.isNull(i))?"":ja.get(i).toString();

           } 

        }
        return list;
    }
}
