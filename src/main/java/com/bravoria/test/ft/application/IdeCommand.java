package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.Message;

/**
 * What the IDE commands of the command line share: the IDE they talk to is the session's IDE
 * client (from -idetype/-idemailslot, or the IDE that -startide started).
 */
class IdeCommand
{
	static IRational_ide getIde(String command)
	{
		IRational_ide ide = rational_ft_impl.getIDEClient();
		if (ide == null)
			throw new RationalTestException(Message.fmt("rational_ft.no_ide_client", command));
		return ide;
	}
}
