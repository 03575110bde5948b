/*
 * Stores byte arrays under string keys in one MIDP record store, reached through a single lazily
 * created instance. open must run before save or load. Until then store is null: findRecordId
 * prints its failure and gives -1, so load returns null and save ends in its NullPointerException
 * catch. Each record holds the key written with writeUTF followed by the raw data, and every
 * lookup scans all records reading that prefix. delete works on whole stores by name and needs no
 * instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 记录存储管理器
 * 
 *
 */
public final class RecordStoreManager {
    /** 记录仓 */
    private RecordStore store;

    /** 单例对象 */
    private static RecordStoreManager instance;

    /**
     * 获取单例对象
     * 
     * @return RecordStoreManager 记录存储管理器
     */
    public static RecordStoreManager getInstance() {
        if (instance == null) {
            instance = new RecordStoreManager();
        }
        return instance;
    }

    /**
     * 保护构造函数
     */
    protected RecordStoreManager() {
        super();
    }

    /**
     * 打开配置管理器
     * 
     * @param storeName
     *            存储名称
     */
    public final void open(final String storeName) {
        // Passing true creates the store when it is absent. On any failure, store keeps its
        // previous value, which is null on a first open.
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存记录
     * 
     * @param recordId
     *            记录名称
     * @param data
     *            数据单元
     */
    public final void save(final String recordId, final byte[] data) {
        try {
            // 查找记录
            final int index = findRecordId(recordId);
            // When no record carries this key, the encoded bytes are appended as a new record;
            // otherwise the matching record is overwritten in place.
            if (index == -1) {
                // 添加记录
                final int newIndex = findRecordId(recordId);
                // 对记录进行编码
                final byte[] bytes = encodeRecord(recordId, data);
                if (newIndex == -1) {
                    store.addRecord(bytes, 0, bytes.length);
                } else {
                    store.setRecord(newIndex, bytes, 0, bytes.length);
                }
            } else {
                // 更新记录
                final byte[] bytes = encodeRecord(recordId, data);
                store.setRecord(index, bytes, 0, bytes.length);
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // the store failed to open
            e.printStackTrace();
        }
    }

    /**
     * 删除记录仓
     * 
     * @param storeName
     *            存储名称
     * @return true 删除成功
     */
    public static boolean delete(final String storeName) {
        try {
            final String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; i++) {
                if (storeName.equals(stores[i])) {
                    // A store that is still open makes this call throw RecordStoreException, so
                    // false is returned.
                    RecordStore.deleteRecordStore(storeName);
                    return true;
                }
            }
            // This also returns true when no store with that name exists (listRecordStores gives
            // null when there is none at all).
            return true;
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (RecordStoreNotOpenException e) {
            return false;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /**
     * 对记录进行编码
     * 
     * @param recordId
     *            记录id
     * @param data
     *            数据
     * @return byte[] 字节码
     */
    private static byte[] encodeRecord(final String recordId, final byte[] data) {
        final ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(
                byteArrayOutputStream);
        byte[] bytes = null;

        try {
            // writeUTF prefixes the key with its 2-byte length: key cfg with 10 data bytes gives 2
            // + 3 + 10 = 15 bytes. A null data array makes write throw NullPointerException, which
            // this method does not catch and which reaches save's catch.
            dataOutputStream.writeUTF(recordId);
            dataOutputStream.write(data);
            dataOutputStream.flush();
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // 释放资源
                byteArrayOutputStream.close();
                dataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // bytes stays null if writing failed, and save then fails on it with a
        // NullPointerException.
        return bytes;
    }

    /**
     * 获取记录
     * 
     * @param recordId
     *            记录id
     * @return byte[] 字节码
     */
    public final byte[] load(final String recordId) {
        final int index = findRecordId(recordId);
        if (index == -1) {
            return null;
        }
        byte[] bytes = null;
        try {
            // The returned array is the whole record, so it still begins with the UTF-encoded key
            // before the saved data.
            bytes = store.getRecord(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 判断记录是否存在
     * 
     * @param recordId
     *            记录id
     * @return int 存在返回记录的id，不存在则返回-1
     */
    private int findRecordId(final String recordId) {
        try {
            final RecordEnumeration recordEnumeration = store
                    .enumerateRecords(null, null, false);
            // The enumeration is not kept updated and has no defined order. When keys are
            // duplicated, the first matching record reached wins.
            final int count = recordEnumeration.numRecords();
            for (int i = 1; i <= count; i++) {
                final int index = recordEnumeration.nextRecordId();
                final byte[] bytes = store.getRecord(index);
                final ByteArrayInputStream byteArrayInputStream =
                        new ByteArrayInputStream(bytes);
                final DataInputStream dataInputStream = new DataInputStream(
                        byteArrayInputStream);
                // A record that is too short, or does not start with a UTF key, throws here. The
                // catch then ends the whole search with -1 instead of checking the remaining
                // records.
                final String id = dataInputStream.readUTF();
                if (id != null && id.equals(recordId)) {
                    return index;
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
