/*
 * Axis client-side handler that serializes the current thread's security context to XML. It puts
 * the result in an outgoing HTTP request header under the same constant the credentials filter
 * reads.
 */
package es.calteto.sawa.support.handler;

import es.calteto.sawa.support.security.util.ConstantesSeguridad;
import es.calteto.sawa.support.serializer.XmlSerializer;

import java.util.Hashtable;

import org.acegisecurity.context.SecurityContext;
import org.acegisecurity.context.SecurityContextHolder;
import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.log4j.Logger;

/**
 * Transporte del contexto de seguridad en una cabecera HTTP de cliente WS.
 */
public class HttpSerializeCredentialsSender extends BasicHandler{
	private static final Logger log = Logger.getLogger(HttpSerializeCredentialsSender.class);

    public void invoke(MessageContext msgCtx) throws AxisFault {

        // Server-side messages, and contexts without an authentication, are left unchanged.
        if (msgCtx.isClient()){
            try {

                SecurityContext secCtx = SecurityContextHolder.getContext();

                if (secCtx.getAuthentication()!= null){
                    String cxtSerializado=XmlSerializer.serialize(secCtx);     
                    // Existing request headers are kept. A new table is created only when none
                    // were set, and it is stored back on the message so the transport sees it.
                    Hashtable userHeaderTable = (Hashtable)msgCtx.getProperty(HTTPConstants.REQUEST_HEADERS);

                    if(userHeaderTable == null){
                        userHeaderTable= new Hashtable();
                    }
                    
                    log.debug("Metemos el contexto serializado en la cabecera HTTP CTX_SERIALIZE ...");
                    userHeaderTable.put( ConstantesSeguridad.CTX_SERIALIZE,cxtSerializado);
                    msgCtx.setProperty(HTTPConstants.REQUEST_HEADERS, userHeaderTable);
                }
            }catch(Exception e){
            	// Any serialization or header failure is logged and rethrown as an AxisFault,
            	// which stops the call.
            	log.error(e.getMessage());
                throw AxisFault.makeFault(e);    
            }
    }
 }
}
