/*
 * Binder contract for the license service. On the caller side, Proxy writes each call into a
 * Parcel under a numeric transaction code. On the service side, ArmServiceStub reads that Parcel
 * in onTransact and calls the matching method. Both sides start with the same descriptor token and
 * must write and read arguments in the same order. asInterface returns the local object when
 * caller and service share a process and wraps the binder in Proxy otherwise. Codes: 1 getVersion,
 * 2 verifyLicense, 3 checkLicense, 4 getResultMessage, 5 getLicenseInfo.
 */
package com.nhn.android.lclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ArmService extends IInterface {
	public abstract int checkLicense(String licenseKey) throws RemoteException;

	/**
	 * The six strings travel in parameter order and onTransact reads them back in that order.
	 */
	public abstract int verifyLicense(String s, String s1, String s2, String s3, String s4, String s5) throws RemoteException;

	public abstract int getVersion() throws RemoteException;

	public abstract String getResultMessage(int resultCode) throws RemoteException;

	public abstract String getLicenseInfo(String licenseKey) throws RemoteException;
	
	/**
	 * The constructor registers this object under the descriptor, so queryLocalInterface finds it
	 * in the same process.
	 */
	public static abstract class ArmServiceStub extends Binder
		implements ArmService
	{
		private static class Proxy
			implements ArmService
		{

			public int getVersion()
				throws RemoteException
			{
				// Both parcels come from a pool and go back in finally, even when transact or
				// readException throws.
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					int i;
					parcel.writeInterfaceToken("com.nhn.android.lclient.ArmAIDL");
					// Flag 0 makes a blocking two-way call, so the reply parcel is filled when
					// transact returns.
					remote.transact(1, parcel, parcel1, 0);
					// Rethrows any exception the service wrote into the reply before the result is
					// read.
					parcel1.readException();
					i = parcel1.readInt();
					return i;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public int checkLicense(String s)
				throws RemoteException
			{
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					int i;
					parcel.writeInterfaceToken("com.nhn.android.lclient.ArmAIDL");
					parcel.writeString(s);
					// The code must match the case in onTransact; reusing another method's number
					// would route the call to the wrong method.
					remote.transact(3, parcel, parcel1, 0);
					parcel1.readException();
					i = parcel1.readInt();
					return i;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public int verifyLicense(String s, String s1, String s2, String s3, String s4, String s5)
				throws RemoteException
			{
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					int i;
					parcel.writeInterfaceToken("com.nhn.android.lclient.ArmAIDL");
					parcel.writeString(s);
					parcel.writeString(s1);
					parcel.writeString(s2);
					parcel.writeString(s3);
					parcel.writeString(s4);
					parcel.writeString(s5);
					remote.transact(2, parcel, parcel1, 0);
					parcel1.readException();
					i = parcel1.readInt();
					return i;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public String getResultMessage(int i)
				throws RemoteException
			{
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.nhn.android.lclient.ArmAIDL");
					parcel.writeInt(i);
					remote.transact(4, parcel, parcel1, 0);
					parcel1.readException();
					String s = parcel1.readString();
					
					return s;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public IBinder asBinder()
			{
				return remote;
			}

			public String getLicenseInfo(String s)
				throws RemoteException
			{
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.nhn.android.lclient.ArmAIDL");
					parcel.writeString(s);
					remote.transact(5, parcel, parcel1, 0);
					parcel1.readException();
					String s1 = parcel1.readString();
					
					return s1;
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			private IBinder remote;

			Proxy(IBinder ibinder)
			{
				remote = ibinder;
			}
		}


		/**
		 * Returns null for a null binder; an in-process binder gives back the stub itself, so no
		 * parceling happens.
		 */
		public static ArmService asInterface(IBinder ibinder)
		{
			if (ibinder == null)
				return null;
			IInterface iinterface = ibinder.queryLocalInterface("com.nhn.android.lclient.ArmAIDL");
			if (iinterface != null && (iinterface instanceof ArmService))
				return (ArmService)iinterface;
			else
				return new Proxy(ibinder);
		}
		
		public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
			throws RemoteException
		{
			switch(i)
			{
			default:
				// Unknown codes go to Binder's default handling.
				return super.onTransact(i, parcel, parcel1, j);

			// Answers a descriptor query with the descriptor string; there is no enforceInterface
			// here because this request carries no token.
			case 1598968902: 
				parcel1.writeString("com.nhn.android.lclient.ArmAIDL");
				return true;

			case 2: // '\002'
				// Rejects parcels whose leading token is not this descriptor, matching
				// writeInterfaceToken in Proxy.
				parcel.enforceInterface("com.nhn.android.lclient.ArmAIDL");
				String s1 = parcel.readString();
				String s2 = parcel.readString();
				String s3 = parcel.readString();
				String s4 = parcel.readString();
				String s5 = parcel.readString();
				String s6 = parcel.readString();
				int i1 = verifyLicense( s1,  s2,  s3,  s4,  s5,  s6);
				// The status goes before the result because readException on the caller side reads
				// it first.
				parcel1.writeNoException();
				parcel1.writeInt(i1);
				return true;

			case 3: // '\003'
				parcel.enforceInterface("com.nhn.android.lclient.ArmAIDL");
				String s = parcel.readString();
				int j1 = checkLicense(s);
				parcel1.writeNoException();
				parcel1.writeInt(j1);
				return true;

			case 1: // '\001'
				parcel.enforceInterface("com.nhn.android.lclient.ArmAIDL");
				int k1 = getVersion();
				parcel1.writeNoException();
				parcel1.writeInt(k1);
				return true;

			case 4: // '\004'
				parcel.enforceInterface("com.nhn.android.lclient.ArmAIDL");
				int l1 = parcel.readInt();
				String s7 = getResultMessage(l1);
				parcel1.writeNoException();
				parcel1.writeString(s7);
				return true;

			case 5: // '\005'
				parcel.enforceInterface("com.nhn.android.lclient.ArmAIDL");
				String s8 = parcel.readString();
				String s9 = getLicenseInfo(s8);
				parcel1.writeNoException();
				parcel1.writeString(s9);
				return true;
			}
		}

		public ArmServiceStub()
		{
			attachInterface(this, "com.nhn.android.lclient.ArmAIDL");
		}
	}

}
