/*
 * Stand-in for an Active Directory domain controller of the domain example.com,
 * on the UnboundID in-memory LDAP server: the real host can't be had here.
 * Schema checking is off, so AD's object classes and attributes load as they
 * are. Like AD, it takes a simple bind as user@domain: the bind name is mapped
 * to the entry whose userPrincipalName it is, and the server checks the
 * password.
 */
package standin;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

public class DomainController extends InMemoryOperationInterceptor {

	public static final String BASE = "dc=example,dc=com";

	InMemoryDirectoryServer server;

	/**
	 * Starts a domain controller on port 389
	 * @param address The address it listens on
	 * @param ldifFiles The domain's entries, then the changes this controller holds
	 */
	public DomainController(String address, String... ldifFiles) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(address, InetAddress.getByName(address), 389, null));
		config.addInMemoryOperationInterceptor(this);
		server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldifFiles[0]);
		for (int n = 1; n < ldifFiles.length; n++)
			server.applyChangesFromLDIF(ldifFiles[n]);
		server.startListening();
	}

	public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
		SimpleBindRequest bind = request.getRequest();
		if (bind.getBindDN().indexOf('@') < 0)
			return;
		SearchResultEntry user = server.searchForEntry(BASE, SearchScope.SUB,
				Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
		if (user == null)
			throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "No such user: " + bind.getBindDN());
		request.setRequest(new SimpleBindRequest(user.getDN(), bind.getPassword().getValue()));
	}
}
