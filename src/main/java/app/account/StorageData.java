package app.account;

public final class StorageData extends AuthenticateData
{
    public String storageMode;

    StorageData() {}

    public StorageData(String storageMode)
    {
        super(null);  // storage data carries no authentication information
        this.storageMode = storageMode;
    }
}
