/*
 * Caches JSON snapshots of chart, simple chart and rate-info models as files in the app's files
 * directory. There is one file per currency pair, plus type and interval for full charts. create
 * writes under a per-filename write lock and commits through AtomicFile, and read takes the
 * matching read lock, so readers and writers of one file take turns. The save methods serialize
 * with Gson on a thread pool and return at once. The get methods read on the caller's thread and
 * return null when the file is missing or unreadable.
 */
package com.calvotro.imoney.utils;

import android.content.Context;

import androidx.core.util.AtomicFile;

import com.calvotro.clover_common.CSThreadpoolExecutorHelper;
import com.calvotro.imoney.models.ChartModel;
import com.calvotro.imoney.models.RatesInfoModel;
import com.calvotro.imoney.models.SimpleChartModel;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 读取、写入json文件
 * 使用读写锁控制访问
 */
public class JsonFileHelper {

    /**
     * Maps each file name to its lock. Entries are added on first use and never removed.
     */
    private static ConcurrentMap<String, ReentrantReadWriteLock> locks = new ConcurrentHashMap<>();

    // 线程安全 按文件名获取读写锁
    private static ReentrantReadWriteLock lockFor(String path) {
        // If two threads both miss, putIfAbsent keeps only the first lock and the other thread
        // adopts it, so every caller for one name shares the same lock.
        ReentrantReadWriteLock lock = locks.get(path);
        if (lock == null) {
            lock = new ReentrantReadWriteLock();
            ReentrantReadWriteLock prevLock = locks.putIfAbsent(path, lock);
            if (prevLock != null) lock = prevLock;
            LogHelper.stamp(path + " get new lock");
        } else {
            LogHelper.stamp(path + " get exist lock");
        }
        return lock;
    }

    /**
     * 新建文件并写入数据
     *
     * @param context
     * @param filename
     * @param s
     */
    public static boolean create(Context context, String filename, String s) {

        File parent = context.getFilesDir();
        File file = new File(parent.getAbsolutePath(), filename);
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream fos = null;
        // A null string writes nothing. False is returned for that case and after any caught
        // failure.
        if (s != null) {
            ReentrantReadWriteLock lock = lockFor(file.getName());
            Lock writeLock = lock.writeLock();
            LogHelper.d("LOCK_TEST", filename + " before writeLock.lock(): " + lock.hashCode() + " read: " + lock.getReadHoldCount() + " write: " + lock.getWriteHoldCount() + " queue: " + lock.getQueueLength());
            writeLock.lock();
            try {
                // startWrite opens a stream to a new file and finishWrite commits it over the old
                // one. On IOException, failWrite discards the partial write and the previous
                // content stays. If startWrite throws FileNotFoundException, fos is still null.
                fos = atomicFile.startWrite();
                // getBytes uses the platform default charset, the same one read uses to rebuild
                // the string.
                fos.write(s.getBytes());
                atomicFile.finishWrite(fos);
                LogHelper.stamp(filename + " saved" );
                return true;
            } catch (FileNotFoundException e) {
                LogHelper.d("create_TEST", "create error", e);
            } catch (IOException e) {
                LogHelper.d("create_TEST", "create error", e);
                atomicFile.failWrite(fos);
            } finally {
                writeLock.unlock();
                LogHelper.d("LOCK_TEST", filename + " after writeLock.unlock(): " + lock.hashCode() + " read: " + lock.getReadHoldCount() + " write: " + lock.getWriteHoldCount() + " queue: " + lock.getQueueLength());
            }
        }
        return false;
    }


    public static String getChartJson(Context context, String baseMoney, String targetMoney, String type, String interval) {
        // This name must match the one saveChartJson builds, or saved data is never found.
        String chartFile = "CHART_" + baseMoney + "_" + targetMoney + "_" + type + "_" + interval;
        return read(context, chartFile);
    }

    public static String getRatesInfoJson(Context context, String baseMoney, String targetMoney) {
        // For "USD" and "CNY", this reads the file "INFO_USD_CNY".
        String infoFile = "INFO_" + baseMoney + "_" + targetMoney;
        return read(context, infoFile);
    }

    public static String getSimpleChartJson(Context context, String baseMoney, String targetMoney) {
        String simpleChartFile = "SIMPLE_CHART_" + baseMoney + "_" + targetMoney;
        return read(context, simpleChartFile);
    }

    /**
     * 读取文件
     *
     * @param context
     * @param filename 文件名
     * @return json
     */
    public static String read(Context context, String filename) {
        File parent = context.getFilesDir();
        File file = new File(parent.getAbsolutePath(), filename);
        // Only an existing regular file is read. Otherwise null is returned without taking a lock.
        if (file.isFile() && file.exists()) {
            ReentrantReadWriteLock lock = lockFor(file.getName());
            Lock readLock = lock.readLock();
            LogHelper.d("LOCK_TEST", filename + " before readLock.lock(): " + lock.hashCode() + " read: " + lock.getReadHoldCount() + " write: " + lock.getWriteHoldCount() + " queue: " + lock.getQueueLength());
            readLock.lock();

            AtomicFile atomicFile = new AtomicFile(file);
            try {
                byte[] readFully = atomicFile.readFully();
                String s = new String(readFully);
                LogHelper.stamp(filename + " read");
                return s;
            } catch (FileNotFoundException e) {
                LogHelper.d("read_TEST","read error",e);
            } catch (IOException e) {
                LogHelper.d("read_TEST","read error",e);
            } finally {
                readLock.unlock();
                LogHelper.d("LOCK_TEST", filename + " after readLock.unlock(): " + lock.hashCode() + " read: " + lock.getReadHoldCount() + " write: " + lock.getWriteHoldCount() + " queue: " + lock.getQueueLength());
            }
        } else {
            LogHelper.d("LOCK_TEST", "NULL");
        }
        return null;
    }

    /**
     * 保存chart json
     *
     * @param context
     * @param baseMoney
     * @param targetMoney
     * @param type
     * @param interval
     * @param chartModel
     */
    public static void saveChartJson(Context context, String baseMoney, String targetMoney, String type, String interval, ChartModel chartModel) {
        // The task runs on the pool, so this method returns before the file exists. The result of
        // create is dropped and failures are only logged. The model is serialized when the task
        // runs, so changes made to it after this call may be included.
        CSThreadpoolExecutorHelper.getInstance().execute(() -> {
            Gson gson = new Gson();
            String json = gson.toJson(chartModel);
            String chartFile = "CHART_" + baseMoney + "_" + targetMoney + "_" + type + "_" + interval;
            create(context, chartFile, json);
        });
    }

    /**
     * 保存详情 json
     *
     * @param context
     * @param baseMoney
     * @param targetMoney
     * @param infoModel
     */
    public static void saveRatesInfoJson(Context context, String baseMoney, String targetMoney, RatesInfoModel infoModel) {
        // Same asynchronous pattern, under the INFO_ name that getRatesInfoJson reads.
        CSThreadpoolExecutorHelper.getInstance().execute(() -> {
            Gson gson = new Gson();
            String json = gson.toJson(infoModel);
            String infoFile = "INFO_" + baseMoney + "_" + targetMoney;
            create(context, infoFile, json);
        });
    }

    /**
     * 保存简易 chart json
     *
     * @param context
     * @param baseMoney
     * @param targetMoney
     * @param simpleChartModel
     */
    public static void saveSimpleChartJson(Context context, String baseMoney, String targetMoney, SimpleChartModel simpleChartModel) {
        // Same pattern, under the SIMPLE_CHART_ name that getSimpleChartJson reads.
        CSThreadpoolExecutorHelper.getInstance().execute(() -> {
            Gson gson = new Gson();
            String json = gson.toJson(simpleChartModel);
            String simpleChartFile = "SIMPLE_CHART_" + baseMoney + "_" + targetMoney;
            create(context, simpleChartFile, json);
            LogHelper.d("ReadWriteTest","write end: ");
        });
    }

}
