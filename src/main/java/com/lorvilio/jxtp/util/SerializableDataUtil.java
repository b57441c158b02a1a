package com.lorvilio.jxtp.util;

import com.lorvilio.jxtp.App;
import com.lorvilio.jxtp.util.SharedPreferencesUtil.Key;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把对象序列化到应用私有文件中，文件名取 Key 的值
 */
public class SerializableDataUtil<T> {

    private File getFile(Key key) {
        return new File(App.getInstance().getFilesDir(), key.getValue());
    }

    public void serializableObj(T obj, Key key) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
            try {
                out.writeObject(obj);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取保存的对象，没有或读取失败时返回 null
     */
    @SuppressWarnings("unchecked")
    public T unSerializableObj(Key key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return (T) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void delSerializableObj(Key key) {
        getFile(key).delete();
    }
}
