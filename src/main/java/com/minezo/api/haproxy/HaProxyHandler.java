/*
 * Exposes the HTTP endpoints that group members use to join, leave and stay in sync with this
 * node's HaProxy membership. A device registers with administrator credentials and gets back a
 * generated secret, stored by HaProxyManager under the caller's remote address. Every other
 * endpoint finds the device by that same remote address, decrypts its stored password and checks
 * the submitted date and auth values with ReplicationAuth.authenticate before acting. Membership
 * changes rebuild the configuration for all devices and start a background ReplicateToReceiver
 * thread. Configuration and member-list files are streamed from /var/iwss/haproxy.
 */
package com.minezo.api.haproxy;

import com.minezo.api.UIHelperToken;
import com.minezo.api.administration.AdministrationAccount;
import com.minezo.api.administration.AdministrationRole;
import com.minezo.iwss.gui.HaProxyManager;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.ReplicationAuth;
import com.minezo.iwss.gui.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/")
public class HaProxyHandler
{
    /**
     * Injected per request; getRemoteAddr() is the key that identifies the calling device in every
     * endpoint.
     */
    @Context
    HttpServletRequest request;

    /**
     * Used to stream file bodies directly, bypassing the returned Response entity.
     */
    @Context
    HttpServletResponse response;

    /**
     * Adds or replaces the caller in the member list and returns the new shared secret as the
     * plain-text body. The checks run in this order: mode, member limit, required parameters,
     * account lookup, role, then password.
     */
    @POST
    @Path("/register")
    @Produces( MediaType.TEXT_PLAIN)
    public Response doRegister( @FormParam("user") String user,
                                @FormParam("passwd") String passwd,
                                @FormParam("protocol") String protocol,
                                @FormParam("port") String port,
                                @FormParam("vip") String vip,
                                @FormParam("vip6") String vip6,
                                @FormParam("interf") String interf,
                                @FormParam("dataIP") String dataIP,
                                @FormParam("dataIP6") String dataIP6
                              ) throws IOException
    {
        AdministrationAccount account = AdministrationAccount.createAccount();

        IWSSUtil.UI_out_println( "HaProxy : Handle register request" );
        IWSSUtil.UI_out_println( "HaProxy : " + user + ":" + protocol + ":" + port );

        try
        {
            // When the mode key is not "1", only a caller whose remote address equals the local
            // address gets past this check. A null mode value or an unreadable file throws here,
            // is logged below, and registration continues without the address check.
            String INTSCAN_INI = "/etc/iscan/intscan.ini";
            IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
            String HaProxyMode = intscanIni.GetKeyValue("HaProxy", "mode");

            if (! HaProxyMode.equals("1"))
            {
                //Haproxy is not activeActive
                if (! request.getLocalAddr().equals(request.getRemoteAddr()))
                {
                    Response.ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("HaProxy is not in Active/Active mode");
                    System.out.println("HaProxy is not in Active/Active mode");
                    return rb.build();
                }
            }
        } catch (Exception e)
        {
            System.out.println("HaProxy: HaProxyHandler register: can't get HaProxy mode");
            e.printStackTrace();
        }

        // The count is taken before the caller's own entry is deleted below. A count of 10 or more
        // returns 409, so a new device is refused once ten are stored.
        if (10 <= HaProxyManager.getDeviceCount())
        {
            System.out.println("HaProxy active/active mode only support 10 members");
            Response.ResponseBuilder rb = Response.status(Response.Status.CONFLICT).entity("HaProxy active/active mode only support 10 members");
            return rb.build();
        }

        // vip6 and dataIP6 may be null. Every other field is required, or the request gets 400.
        if( user != null && passwd != null && protocol != null && port != null && vip != null && interf != null && dataIP != null)
        {
            //check user/passwd
            if( account.LoadAccountByName( Validation.getUID( user ) ) != true )
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.FORBIDDEN).entity("login failed");
                return rb.build();
            }

            AdministrationRole roleinfo = account.getRole();
            // The role must hold the exact access value 3 for the administration menu; any other
            // value returns 401.
            if (roleinfo.getAccessRightByKeyID( Validation.MAIN_MENU.ADMINISTRATION ) != 3)
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("access denied");
                return rb.build();
            }

            int gid = Validation.ValidateUser( user, passwd );
            // Passes only when gid is 1 or at least 100. For example, gid 0 or 50 returns 403,
            // while 1 or 100 continue.
            if(gid != 1 && gid < 100)
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.FORBIDDEN).entity("login failed");
                return rb.build();
            }

            // The device is keyed by the connection's remote address, not by the submitted dataIP
            // or vip.
            String deviceIP = request.getRemoteAddr();
            // This secret is the response body on success. The device must use it to build the
            // auth value for every later call.
            String authPass = ReplicationAuth.generateAuthPass();

            // Deleting first makes re-registration replace the old record and secret instead of
            // adding a second one for the same address.
            HaProxyManager.deleteDevice(deviceIP);
            HaProxyManager.addDevice(deviceIP, protocol, port, authPass, vip, vip6, interf, dataIP, dataIP6);
            // Runs after the add so the regenerated configs include the new member.
            HaProxyManager.produceConfigForAllDevices();

            //Start the replication thread
            ReplicateToReceiver replicateToReceiver = new ReplicateToReceiver();
            // Not joined; the 200 response is returned while replication may still be running.
            Thread replicateToReceiverTh = new Thread(replicateToReceiver);
            replicateToReceiverTh.start();

            Response.ResponseBuilder rb = Response.status(Response.Status.OK).entity(authPass);
            return rb.build();
        }
        else
        {
            Response.ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
            return rb.build();
        }
    }

    /**
     * Removes the authenticated caller from the group and rebuilds the configs for the remaining
     * devices.
     */
    @POST
    @Path("/unregister")
    @Produces( MediaType.TEXT_PLAIN)
    public Response doUnRegister( @FormParam("date") String date,
                                  @FormParam("auth") String auth
                                ) throws IOException
    {
        IWSSUtil.UI_out_println( "HaProxy : Handle unregister request" );

        if( date != null && auth != null  )
        {
            String deviceIP = request.getRemoteAddr();

            // The code expects a non-null map; an empty map means the address never registered.
            Map<String, String> device = HaProxyManager.getDevice(deviceIP);

            if (device.isEmpty())
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("cannot find the device");
                return rb.build();
            }

            // The "Password" field holds the secret issued at registration, stored encrypted.
            String encryptedPass = device.get("Password");
            String passwd = IWSSJNI.DecryptPasswd(encryptedPass);

            if (! ReplicationAuth.authenticate(passwd, date, auth))
            {
                // This 401 carries no body, unlike the "cannot find the device" 401 above, so
                // callers can tell the two apart.
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED);
                return rb.build();
            }

            // Deleted before the rebuild so the leaving device drops out of the generated configs.
            HaProxyManager.deleteDevice(deviceIP);
            HaProxyManager.produceConfigForAllDevices();

            //Start the replication thread
            ReplicateToReceiver replicateToReceiver = new ReplicateToReceiver();
            Thread replicateToReceiverTh = new Thread(replicateToReceiver);
            replicateToReceiverTh.start();

            Response.ResponseBuilder rb = Response.status(Response.Status.OK).entity("");
            return rb.build();
        }
        else
        {
            Response.ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
            return rb.build();
        }
    }

    /**
     * Sends the caller its own generated configuration, read from a file named after its remote
     * address.
     */
    @POST
    @Path("/gethaconfig")
    @Produces( MediaType.TEXT_PLAIN)
    public Response doGetConfiguration( @FormParam("date") String date,
                                        @FormParam("auth") String auth
                                      ) throws IOException
    {
        IWSSUtil.UI_out_println( "HaProxy : Handle get HaProxyConfiguration request" );

        if( date != null && auth != null  )
        {
            String deviceIP = request.getRemoteAddr();

            Map<String, String> device = HaProxyManager.getDevice(deviceIP);

            if (device.isEmpty())
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("cannot find the device");
                return rb.build();
            }

            String encryptedPass = device.get("Password");
            String passwd = IWSSJNI.DecryptPasswd(encryptedPass);

            if (! ReplicationAuth.authenticate(passwd, date, auth))
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED);
                return rb.build();
            }

            File configFile = new File ("/var/iwss/haproxy/" + deviceIP);

            // Headers are set on the raw servlet response before any bytes are written, because
            // writing commits them.
            response.setContentType("APPLICATION/OCTET-STREAM");
            response.setHeader("Content-Disposition","attachment; filename=\"" + deviceIP + "\"");

            // If no file exists for this address, FileNotFoundException propagates out of the
            // method as an IOException.
            FileInputStream fileInputStream = new FileInputStream(configFile);

            byte[] buff = new byte[ 1024 ];
            int len;
            OutputStream out = response.getOutputStream();

            // Copies in blocks of up to 1024 bytes. A 2500-byte file goes out as writes of 1024,
            // 1024 and 452, and read returns -1 to end the loop.
            while ( (len = fileInputStream.read(buff,0,1024) ) != -1)
            {
                out.write(buff,0,len);
            }

            fileInputStream.close();
            out.flush();
            out.close();
            // The body is already written and flushed here, so the empty OK entity built below has
            // no effect on the bytes sent.
            response.flushBuffer();

            Response.ResponseBuilder rb = Response.status(Response.Status.OK).entity("");
            return rb.build();
        }
        else
        {
            Response.ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
            return rb.build();
        }
    }

    /**
     * Same authentication as the other endpoints, but every member receives the one shared
     * deviceList.json file.
     */
    @POST
    @Path("/getmemberlist")
    @Produces( MediaType.TEXT_PLAIN)
    public Response doGetMemberList( @FormParam("date") String date,
                                     @FormParam("auth") String auth
                                   ) throws IOException
    {
        IWSSUtil.UI_out_println( "HaProxy : Handle get HaProxyMemberList request" );

        if( date != null && auth != null  )
        {
            String deviceIP = request.getRemoteAddr();

            Map<String, String> device = HaProxyManager.getDevice(deviceIP);

            if (device.isEmpty())
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("cannot find the device");
                return rb.build();
            }

            String encryptedPass = device.get("Password");
            String passwd = IWSSJNI.DecryptPasswd(encryptedPass);

            if (! ReplicationAuth.authenticate(passwd, date, auth))
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED);
                return rb.build();
            }

            File configFile = new File ("/var/iwss/haproxy/deviceList.json");

            response.setContentType("APPLICATION/OCTET-STREAM");
            // The download filename is still the caller's address, not deviceList.json.
            response.setHeader("Content-Disposition","attachment; filename=\"" + deviceIP + "\"");

            FileInputStream fileInputStream = new FileInputStream(configFile);

            byte[] buff = new byte[ 1024 ];
            int len;
            OutputStream out = response.getOutputStream();

            while ( (len = fileInputStream.read(buff,0,1024) ) != -1)
            {
                out.write(buff,0,len);
            }

            fileInputStream.close();
            out.flush();
            out.close();
            response.flushBuffer();

            Response.ResponseBuilder rb = Response.status(Response.Status.OK).entity("");
            return rb.build();
        }
        else
        {
            Response.ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
            return rb.build();
        }
    }

    /**
     * Records an HA event result reported by an authenticated member. result is not null-checked
     * and is passed through as received.
     */
    @POST
    @Path("/updatehaevent")
    @Produces( MediaType.TEXT_PLAIN)
    public Response doUpdateHaEvent ( @FormParam("date") String date,
                                      @FormParam("auth") String auth,
                                      @FormParam("result") String result
                                    ) throws IOException
    {
        IWSSUtil.UI_out_println( "HaProxy : Handle update HA event" );

        if( date != null && auth != null  )
        {
            String deviceIP = request.getRemoteAddr();

            Map<String, String> device = HaProxyManager.getDevice(deviceIP);

            if (device.isEmpty())
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("cannot find the device");
                return rb.build();
            }

            String encryptedPass = device.get("Password");
            String passwd = IWSSJNI.DecryptPasswd(encryptedPass);

            if (! ReplicationAuth.authenticate(passwd, date, auth))
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED);
                return rb.build();
            }

            // Stored against the remote address, so an event can only be recorded for the caller
            // itself.
            HaProxyManager.addHaProxyEvent(deviceIP, result);

            Response.ResponseBuilder rb = Response.status(Response.Status.OK).entity("update status success");
            return rb.build();
        }
        else
        {
            Response.ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
            return rb.build();
        }

    }

    /**
     * Starts configuration and member-list sync with the caller in the background and returns 200
     * at once.
     */
    @POST
    @Path("/notify")
    @Produces( MediaType.TEXT_PLAIN)
    public Response doNotify( @FormParam("date") String date,
                              @FormParam("auth") String auth
                            ) throws IOException
    {
        IWSSUtil.UI_out_println( "HaProxy : Handle notify request" );

        if( date != null && auth != null  )
        {

            String deviceIP = request.getRemoteAddr();

            Map<String, String> device = HaProxyManager.getDevice(deviceIP);

            if (device.isEmpty())
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("cannot find the device");
                return rb.build();
            }

            String encryptedPass = device.get("Password");
            String passwd = IWSSJNI.DecryptPasswd(encryptedPass);

            if (! ReplicationAuth.authenticate(passwd, date, auth))
            {
                Response.ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED);
                return rb.build();
            }

            // The token is read from this request before the thread starts, because the request
            // object is not used once the method returns.
            String token = UIHelperToken.getToken( request );
            // Both sync tasks get the caller's stored device map, with its encrypted password,
            // rather than the submitted form values.
            SyncConfig syncConfig = new SyncConfig(device, token);
            Thread syncConfigTh = new Thread(syncConfig);
            syncConfigTh.start();

            SyncMemberList syncMemberList = new SyncMemberList(device);
            // The two threads run independently with no ordering between them, and neither is
            // joined.
            Thread syncMemberListTh = new Thread(syncMemberList);
            syncMemberListTh.start();

            Response.ResponseBuilder rb = Response.status(Response.Status.OK).entity("");
            return rb.build();
        }
        else
        {
            Response.ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
            return rb.build();
        }
    }
}
